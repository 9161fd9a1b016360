/*
 * Application base holding app-wide static settings (brand, version, currency, billing and message
 * state) plus per-instance login, start-up and licence flags. onCreate runs the subclass's
 * setApplicationInfo and then resets the flags. createNetworker reads GAME_NAME, VERSION and
 * INDEX_PORTING_BRAND to build and configure the network client for the chosen brand. Two static
 * helpers turn currency placeholders in text into the symbols of one of two fonts.
 */
package com.qualeza.common;

import android.app.Application;

import com.qualeza.and_serverconn.QualeZaNetWorker;
import com.qualeza.and_serverconn.QualeZaNetWorker.RegistrationInfo;

public abstract class QualeZaApplication extends Application
{
public static String sLoginUrlMessage = "";
	
	public static String GAME_NAME;
	public static int INDEX_PORTING_BRAND = 0;
	
	public static String VERSION;
	public static String sAffiliateID;
	
	/**
	 * Evaluated at class load with index 0; createNetworker recomputes it from whatever index is
	 * set at that time.
	 */
	public static String PORTING_BRAND_NAME = QualeZaNetWorker.BRAND_NAMES[INDEX_PORTING_BRAND];
	
	public static int mBankingFlags = 0;
	public static long mBankingFlagsUI;
	public static int mRGLimit;
	public static int mTempRGLimit;
	
	public static final byte GET_GAME_FROM_SERVER = 0;
	public static final byte GET_GAME_FROM_MARKET = 1;
	public static String portingWWWPage;
	
	public static final String CURRENCY_CODE_SYMBOL = "{curr}"; 
	
	/**
	 * Both symbol arrays line up with CURRENCY_CODE_ARRAY, so entry i replaces code i.
	 */
	public static final String CURRENCY_SYMBOL_ARRAY_TTF_FONT[] = {"\u0141", "\u20ac", "$", "R"};
	public static final String CURRENCY_SYMBOL_ARRAY_PNG_FONT[] = {"#", "<", "$", "R"};
	
	public static final String CURRENCY_CODE_ARRAY[] = {"{pound}", "{euro}", "{dollar}", "{rand}"};
	
	public static String sCurrency = "#";			// sCurrency := #, $, <, R.
	public static String sCurrency_TTF_FONT = "\u0141";
	
	// BILLING
	public static String sBillingAmounts[];
		
	public static String sLoginMessage = "";
	
	// INIT'S...
	public static String sGameID;
	
	public static byte sGetGameSource = GET_GAME_FROM_SERVER;

	// MESSAGES:
	public static int sLastNewInboxMessagesCount = 0;
	
	public static boolean bIsDemo = false;
	
	public static String sUrlGetVersion = "";
	public static boolean bIsFunVersion = false;
	
	private QualeZaNetWorker mNetworker;	
	private RegistrationInfo  mRegInfo;

	private boolean mLoggedIn; // user is logged in
	private boolean mStartUp;
	private boolean mLicenseAccepted;

	public String mServerAddress;
	
	public static String sFBappId = "";
	
	public QualeZaNetWorker getNetworker() {
		return mNetworker;
	}
	
	public boolean isLoggedIn() {
		return mLoggedIn;
	}
	
	public void setLoggedIn(RegistrationInfo regInfo) {
		// A null registration logs out and also clears the start-up flag. A non-null one leaves
		// that flag as it was.
		if (regInfo != null ) {
			mLoggedIn = true;
		}
		else {
			mLoggedIn = false;
			mStartUp  = false; // application logout
		}
		mRegInfo  = regInfo;
	}

	public boolean isStartUp() {
		return mStartUp;
	}
	
	public void setStartUp(boolean value) {
		mStartUp = value;
	}
	
	public RegistrationInfo getRegistrationInfo() {
		return mRegInfo;
	}

	public void setAcceptLicense(boolean value) {
		mLicenseAccepted = value;
	}
	
	public boolean isLicenseAccepted() {
		return mLicenseAccepted;
	}
	
	public void createNetworker()
	{
		// Each call builds a new client, so the game, version and brand statics need to be set
		// first. Brand B, game "Game" and version "1.0" give the client name B/Game/1.0.
		mNetworker = new QualeZaNetWorker("", GAME_NAME, this);	
		PORTING_BRAND_NAME = QualeZaNetWorker.BRAND_NAMES[INDEX_PORTING_BRAND];
		mNetworker.mIndexBrandName = INDEX_PORTING_BRAND;
		mNetworker.mClientName = PORTING_BRAND_NAME + "/" + GAME_NAME + "/" + VERSION;
		mNetworker.mOperationTimeout = 40000;
		mNetworker.mGameOperationTimeout = 20000;
		
		// Index 3 reuses the settings of index 0. An index with no case leaves the server URL as
		// the constructor set it, and leaves the address and web page unchanged.
		switch(INDEX_PORTING_BRAND)
		{
			case 0:
				mNetworker.mServerUrl = "http://casino-one.example/gateway";
				mServerAddress = "http://casino-one.example/";
				portingWWWPage = "www.casino-one-site.example";
				break;
			case 1:
				mNetworker.mServerUrl = "http://casino-two.example/gateway";
				mServerAddress = "http://casino-two.example/";
				portingWWWPage = "www.casino-two-site.example";
				break;
			case 2:
				mNetworker.mServerUrl = "";
				mServerAddress = "";
				portingWWWPage = "";
				break;
			case 3:
				mNetworker.mServerUrl = "http://casino-one.example/gateway";
				mServerAddress = "http://casino-one.example/";
				portingWWWPage = "www.casino-one-site.example";
				break;
		}
		// The system property overrides only the gateway URL, not mServerAddress or
		// portingWWWPage.
		mNetworker.mServerUrl = System.getProperty("qualeza.server_url", mNetworker.mServerUrl);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Subclass setup runs after the platform's onCreate and before the flags are reset.
		setApplicationInfo();
		
		mLoggedIn = false;
		mStartUp  = false;
		mRegInfo  = null;
		mLicenseAccepted = false;
	}
	
	protected abstract void setApplicationInfo();
	
    public static String replaceCurrency_TTF_FONT(String str)
    {
    	// A plain "$" is replaced first, so a "$" produced later from {dollar} survives. "$5 or
    	// {dollar}5" becomes the current symbol followed by 5, or "$5". {curr} is replaced last
    	// with the current symbol.
    	str = str.replace("$", sCurrency_TTF_FONT);
    	str = str.replace(CURRENCY_CODE_ARRAY[0], CURRENCY_SYMBOL_ARRAY_TTF_FONT[0]);
    	str = str.replace(CURRENCY_CODE_ARRAY[1], CURRENCY_SYMBOL_ARRAY_TTF_FONT[1]);
    	str = str.replace(CURRENCY_CODE_ARRAY[2], CURRENCY_SYMBOL_ARRAY_TTF_FONT[2]);
    	str = str.replace(CURRENCY_CODE_ARRAY[3], CURRENCY_SYMBOL_ARRAY_TTF_FONT[3]);
    	return str.replace(CURRENCY_CODE_SYMBOL, sCurrency_TTF_FONT);
    }
    
    public static String replaceCurrency_PNG_FONT(String str)
    {
    	// Same order as the TTF version, but it uses sCurrency and the PNG symbol set.
    	str = str.replace("$", sCurrency);
    	str = str.replace(CURRENCY_CODE_ARRAY[0], CURRENCY_SYMBOL_ARRAY_PNG_FONT[0]);
    	str = str.replace(CURRENCY_CODE_ARRAY[1], CURRENCY_SYMBOL_ARRAY_PNG_FONT[1]);
    	str = str.replace(CURRENCY_CODE_ARRAY[2], CURRENCY_SYMBOL_ARRAY_PNG_FONT[2]);
    	str = str.replace(CURRENCY_CODE_ARRAY[3], CURRENCY_SYMBOL_ARRAY_PNG_FONT[3]);

    	return str.replace(CURRENCY_CODE_SYMBOL, sCurrency);
    }
}
