/*
 * Builds a JSON request payload with chained put calls. The API name is stored in the payload
 * under "api" and read back by getAPI. The nested delegate interfaces share a failure callback and
 * add either a raw JSON response or a credit title and value.
 */
package com.jalvedex.offer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUtils;
import unnamed.TaskQueue;

public class PPYOfferQuery {
	private JSONObject payload = new JSONObject();
	private QueryDelegate queryDelegate;
	
	public PPYOfferQuery(String api) {
		put("api", api);
	}
	
	public String getAPI() {
		return ApiUtils.getJsonString(payload, "api");
	}
	
	public String getPayloadString() {
		return payload.toString();
	}
	
	public QueryDelegate getQueryDelegate() {
		return queryDelegate;
	}
	
	/**
	 * A JSONException is logged and the builder is still returned, so chaining continues and the
	 * payload simply lacks that key.
	 */
	public PPYOfferQuery put(String key, int value) {
		try {
			payload.put(key, value);
		} catch (JSONException e) {
			TaskQueue.logWarning("failed to put int value %d for key %s: %s", value, key, e);
		}
		return this;
	}
	
	public PPYOfferQuery put(String key, String value) {
		try {
			payload.put(key, value);
		} catch (JSONException e) {
			TaskQueue.logWarning("failed to put string value %s for key %s: %s", value, key, e);
		}
		return this;
	}

	public PPYOfferQuery setQueryDelegate(QueryDelegate delegate) {
		this.queryDelegate = delegate;
		return this;
	}
	
	public static interface QueryDelegate {
		void onQueryFailed(PPYOfferQuery query);
	}
	
	public static interface QueryJSONDelegate extends QueryDelegate {
		void onJsonResponse(PPYOfferQuery query, JSONObject data);
	}
	
	public static interface UserCreditDelegate extends QueryDelegate {
		void onUserCreditResponse(PPYOfferQuery query, String title, int value);
	}
}
