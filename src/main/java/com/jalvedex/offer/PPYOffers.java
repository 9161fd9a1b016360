/*
 * Public entry point of the offers SDK. initWithConfig must run first: it fills the static config,
 * device id, query string, parameter map and row icons, then sends a logon request. show opens the
 * offer activity, while query and queryUserCredit hand PPYOfferQuery objects to the shared
 * OfferManager query queue. Answers reach each query's delegate.
 */
package com.jalvedex.offer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiUtils;
import unnamed.FormatUtils;
import unnamed.OfferManager;
import unnamed.TaskQueue;

/**
 * PPYOffers is for showing the offer wall
 */
public class PPYOffers {
    
    /**
     * 
     * A simple interface which provides api key to PPYOffers 
     */
    public static interface Config {
        String getApiKey();
    }
    /**
     * Set by initWithConfig before any step that can fail, so show works even if later
     * initialization threw.
     */
    private static Config config;

    private static String deviceId = null;
    /**
     * Holds the same four values as params in URL form; only the API key is URL-encoded.
     */
    public static String queryString = null;
    public static Map params = null;
    
    public static final HashMap callbacks = new HashMap(3);
    public static HashMap icons = null;

    /**
     * Cancel all the queries in the queue.
     */
    public static void cancelQueries() {
        // Cancels only the query queue, interrupting running queries; JSON and image loads go on.
        OfferManager.getInstance().cancelQueries();
    }

    public static void initWithConfig(Context ctx, Config cfg) {
        try {
            // The throw only routes bad arguments into the catch below, which logs and returns
            // before any state changes.
            if (ctx == null || cfg == null || cfg.getApiKey() == null)
                throw new IllegalArgumentException("ctx and config should NOT be null");
        } catch (Exception e) {
            TaskQueue.logError("Illegal arguments for initWithConfig: %s", e);
            return;
        }
        
        try {
            PPYOffers.config = cfg;
            deviceId = FormatUtils.getDeviceId(ctx);
            queryString = "device=" + deviceId + "&api_version=0.4&api_key=" + 
                    ApiUtils.urlEncode(cfg.getApiKey()) + "&app_id=" + ctx.getPackageName();
            
            params = new HashMap(4);
            params.put("device", deviceId);
            params.put("api_key", cfg.getApiKey());
            params.put("api_version", "0.4");
            params.put("app_id", ctx.getPackageName());
            
            icons = new HashMap(3);
            // Row icons are read from resources packaged next to this class and keyed by offer
            // list type.
            icons.put(OfferListActivity.TYPE_APPLICATION, new BitmapDrawable(PPYOffers.class.getResourceAsStream("app.png")));
            icons.put(OfferListActivity.TYPE_OFFER, new BitmapDrawable(PPYOffers.class.getResourceAsStream("offer.png")));
            icons.put(OfferListActivity.TYPE_MY_OFFER, new BitmapDrawable(PPYOffers.class.getResourceAsStream("status.png")));
            // Fires a logon request with no callback, so its response is not handled here.
            OfferManager.getInstance().submitJson(null, ApiUtils.buildAccessUrl("logon", null));
            
        } catch (Throwable t) {
            TaskQueue.logError("failed to init Papaya Offers: %s", t);
        }
        
    }
    
    /**
     * Send the PPYOfferQuery to PPY server
     * @param query 
     */
    public static PPYOfferQuery query(PPYOfferQuery query) {
        // Returns the same query for chaining; the answer arrives later through the query's
        // delegate.
        OfferManager.getInstance().submitQuery(query);
        return query;
    }

    public static PPYOfferQuery queryUserCredit(String userID, PPYOfferQuery.UserCreditDelegate delegate) {
        return query(new PPYOfferQuery("user_credit").setQueryDelegate(delegate).put("user_id", userID));
    }

    public static void show(Context ctx, String uid) {
        if (config == null) {
            TaskQueue.logError("Please don't forget to call initWithConfig first");
            return;
        }
        if (ctx == null) {
            TaskQueue.logError("Illegal arguments for show(), ctx is null");
            return;
        }
        try {
            // A null user id is sent as an empty string under the extra key "uesr_id", which
            // readers of the intent must match exactly.
            if (uid == null)
                uid = "";
            Intent intent = new Intent(ctx, OfferMainActivity.class);
            intent.putExtra("uesr_id", uid);
            ctx.startActivity(intent);
            
        } catch (Exception e) {
            TaskQueue.logError("failed to show Papaya offers: %s", e);
        }
    }

}
