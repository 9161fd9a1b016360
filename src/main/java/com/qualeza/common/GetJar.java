/*
 * Reports app events to a remote conversion endpoint. callConversionApi builds a per-device user
 * ID and a launch counter in private preferences, and formats them into a query URL. It hands that
 * URL through the static objURL to httpconn, which runs on a new thread and only logs the response
 * status. Errors on either side are printed and swallowed, so callers never see a failure.
 */
package com.qualeza.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GetJar {
	public static boolean bUseGetJarAnalytics		= false;
	private static final String PREFS_KEY_UID       = "MyAppPrefs_UID";
	private static final String PREFS_KEY_LAUNCH_NUM = "MyAppPrefs_LaunchNum";	
	private static final String PREFS_KEY 			= "MyAppPrefs";
	/**
	 * Sent, URL-encoded, in every request; setBuildKey replaces it for later calls.
	 */
	private static String BUILD_KEY 				= "{your build key}";
	public static enum ConversionEvents{OPEN, CONVERSION, CUSTOM1, CUSTOM2};
	
	private static URL objURL;
	private static final String DEVICE_STR = Build.MODEL;
	
	public static void callConversionApi(Context cnt, final ConversionEvents event)
	{
		try
		{		
			final String strEvent = event.name().toLowerCase();
			SharedPreferences prefs = cnt.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
			
			String strUserID = prefs.getString(PREFS_KEY_UID, null);			
			// The ID is built once and reused: the device ID followed by the app's uid, so "abc"
			// and 10057 give "abc10057". It is saved, so later calls skip this branch.
			if (strUserID == null || strUserID.length() <= 0)
			{
				final TelephonyManager telephonyManager = (TelephonyManager)cnt.getSystemService(Context.TELEPHONY_SERVICE);
				final ApplicationInfo appInfo = cnt.getPackageManager().getApplicationInfo(cnt.getPackageName(), PackageManager.GET_META_DATA);
				strUserID = String.format("%1$s%2$d", telephonyManager.getDeviceId(), appInfo.uid); 
				prefs.edit().putString(PREFS_KEY_UID, strUserID).commit();
			}
			
			int intLaunchNumber = prefs.getInt(PREFS_KEY_LAUNCH_NUM, 0);			
			// Only OPEN advances the counter: a stored 4 becomes 5 and 5 is sent. Any other event
			// sends 4 unchanged.
			if (ConversionEvents.OPEN.equals(event))
			{
				intLaunchNumber = (intLaunchNumber + 1);
				prefs.edit().putInt(PREFS_KEY_LAUNCH_NUM, intLaunchNumber).commit();					
			}	
			
			// A system property can replace the base URL. The event is the lowercased enum name,
			// so CUSTOM1 is sent as custom1.
			final String strURL = String.format(System.getProperty("getjar.conversion_url", "http://conversion.api.getjar.com/log") + "?event=%1$s&build_key=%2$s&user_id=%3$s&launch_number=%4$d&device=%5$s",
					strEvent,
					URLEncoder.encode(BUILD_KEY, "UTF-8"),
					URLEncoder.encode(strUserID, "UTF-8"),
					intLaunchNumber,
					URLEncoder.encode(DEVICE_STR, "UTF-8"));
	        // objURL is static and httpconn reads it when its thread runs, so it is set before
	        // start().
	        objURL = new URL(strURL);           
	        final Thread conn = new Thread(httpconn);
            conn.start();
		}
		catch (Throwable t)
		{
			System.out.println(("LOG MESSAGE TAG - Conversion API Call Failed " + t));
		}
		
		return;		
	}
	
	static Runnable httpconn = new Runnable() {
		public void run() {
			HttpURLConnection objConnection = null;						
			try
			{
	            objConnection = (HttpURLConnection)objURL.openConnection();
	            if (objConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
	            {
	            	System.out.println("!!!callconversionapi response succces");
	            }
	            else
	            {
	            	System.out.println("!!!callconversionapi response unsuccces");
	            }
			}
			catch (Exception e)
			{
				System.out.println(("LOG MESSAGE TAG - Conversion API Call Failed " + e));
			}
			finally
			{
				if (objConnection != null) objConnection.disconnect();
			}
		}
    };

	public static void setBuildKey(String str_key)
	{
		BUILD_KEY = str_key;		
	}

	public static void setEnabledGetJarAnalytics(boolean enabled) {
		GetJar.bUseGetJarAnalytics = enabled;
	}
	
	public static boolean isEnabledGetJarAnalytics() {
		return GetJar.bUseGetJarAnalytics;
	}
	
}
