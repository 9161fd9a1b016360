/*
 * Handles install referrer broadcasts and turns the referrer query string into a pipe-separated
 * list of key=value fields. onReceive checks the action and a non-null referrer, then calls
 * formatReferrer with the application context. formatReferrer URL-decodes the string when needed,
 * parses it with parseURLParameters and rejects incomplete campaign data. It may store a numeric
 * source in shared preferences and then builds the output string.
 */
package com.qualeza.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class CustomReferrerReceiver extends BroadcastReceiver{
    static final String REFERRER_KEY = "referrer";
    static final String INSTALL_ACTION = "com.android.vending.INSTALL_REFERRER";

    public void onReceive(final Context context, final Intent intent){
      final String referrer = intent.getStringExtra(REFERRER_KEY);

      if (INSTALL_ACTION.equals(intent.getAction()) && referrer!=null) {
          formatReferrer(referrer,context.getApplicationContext());
      }
    }

    static String formatReferrer(String referrer, Context context){
    	String returnValue = null;
    	
    	if (referrer==null)
    		returnValue=null;
    	else {
	    	/* Try to decode the escaped string if there is one */
	    	if (referrer.contains("=")==false && referrer.contains("%3D")==true) {
	    		// Decoding happens only when the string has no '=' but contains "%3D". For
	    		// example, "utm_source%3D12" becomes "utm_source=12". A decoding failure returns
	    		// null.
	    		try {
					referrer = URLDecoder.decode(referrer, "UTF-8");
				} 
	    		catch (UnsupportedEncodingException e) {
					return returnValue;
				} 
	    		catch (IllegalArgumentException e) {
					return returnValue;
				} 
	    	}

	    	if (referrer.contains("=")==false)
	    		return returnValue;

    		Map<String,String> values = parseURLParameters(referrer);
    		boolean hasCampaign = values.get("utm_campaign") != null;
    		boolean hasMedium = values.get("utm_medium") != null;
    		boolean hasSource = values.get("utm_source") != null;
    		boolean hasGclid = values.get("gclid") != null;

    		// The referrer is accepted if it has a gclid, or if it has all three of campaign,
    		// medium and source. Only source and medium gives null. A key written as "utm_source="
    		// parses to null, so it counts as absent.
    		if (hasGclid==false && (hasCampaign==false || hasMedium==false || hasSource==false))
    			return returnValue;

    		{
    			/* Create an array for the output format conversion */
    			final String[][] outputFields = {
    					{"utmcid",values.get("utm_id")},
    					{"utmcsr",values.get("utm_source")},
    					{"utmgclid",values.get("gclid")},
    					{"utmccn",values.get("utm_campaign")},
    					{"utmcmd",values.get("utm_medium")},
    					{"utmctr",values.get("utm_term")},
    					{"utmcct",values.get("utm_content")},
    			};

    			/* Store the source as affiliate id if it is a number */
    			String afill = values.get("utm_source");
    			// Only an all-digit source such as "123" is saved under "afill". commit writes it
    			// before returning.
    			if (afill!=null && afill.length()>0 && afill.matches("\\d+")) {
    				SharedPreferences prefs = context.getSharedPreferences(
    						"qualeZaAfill", 
    						Context.MODE_PRIVATE);

    				SharedPreferences.Editor pEdit = prefs.edit();
    				pEdit.putString("afill", afill);
    				pEdit.commit();
    			}

    			StringBuilder builder = new StringBuilder();
    			boolean first = true;

    			// Null fields are skipped, and the rest keep the array order joined by '|'. '+'
    			// and spaces become %20. For example, source 12, campaign "a+b" and medium cpc
    			// give "utmcsr=12|utmccn=a%20b|utmcmd=cpc".
    			for (int i=0;i<outputFields.length;i++) {
    				if (outputFields[i][1]==null)
    					continue;

    				String value = outputFields[i][1].replace("+", "%20");
    				value = value.replace(" ", "%20");

    				if (first)
    					first = false;
    				else
    					builder.append("|");

    				builder.append(outputFields[i][0]).append("=").append(value); 
    			}

    			returnValue = builder.toString(); 
    		}
    	}
    	
    	return returnValue;
    }
    
    /**
     * Pairs are split on '&' and then on '='. A pair with no value, such as "a" or "a=", maps to
     * null because split drops trailing empty strings. "a=b=c" keeps only "b". A later duplicate
     * key overwrites an earlier one.
     */
    static Map<String, String> parseURLParameters(String query) {
    	Map<String, String> queryPairs = new HashMap<String, String>();
    	String[] pairs = query.split("&");
    	for (String pair : pairs) {
	    	String[] tokens = pair.split("=");
	    	if (tokens.length > 1)
	    		queryPairs.put(tokens[0], tokens[1]);
	    	else if (tokens.length == 1)
	    		queryPairs.put(tokens[0], null);
    	}
    	
    	return queryPairs;
    }
}
