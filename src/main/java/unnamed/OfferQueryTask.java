/*
 * Runs one PPYOfferQuery as a JSON request. prepare builds the request URL from the query's
 * payload on the worker thread. When the inherited load finishes, the task, registered as its own
 * callback, routes the JSON response to the query's delegate.
 */
package unnamed;

import com.jalvedex.offer.PPYOfferQuery;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class OfferQueryTask extends JsonLoaderTask implements
        ManagedTask.TaskCallback {
    
    private PPYOfferQuery query;

    public OfferQueryTask(PPYOfferQuery query) {
        super(null, null);
        this.query = query;
        // Replaces the null callback passed to super so the result comes back to this task's
        // onTaskFinished.
        this.listener = new WeakReference(this);
    }

    @Override
    protected final void prepare() {
        Map params = new HashMap(1);
        params.put("payload", this.query.getPayloadString());
        setUrl(ApiUtils.buildAccessUrl("query", params));
    }

    @Override
    public final void onTaskFinished(ManagedTask task, Object result) {
        JSONObject resp = (JSONObject)result;
        PPYOfferQuery.QueryDelegate delegate = this.query.getQueryDelegate();
        if (delegate != null) {
            // A response that ApiUtils.isSuccess rejects goes to onQueryFailed instead of any
            // result handler.
            if (!ApiUtils.isSuccess(resp)) {
                delegate.onQueryFailed(this.query);
            } else {
                JSONObject resultJson = ApiUtils.getJsonObject(resp, "result");
                if ("user_credit".equals(this.query.getAPI()) && 
                        (delegate instanceof PPYOfferQuery.UserCreditDelegate)) {
                    String uid = ApiUtils.getJsonString(resultJson, "user_id");
                    int credit = ApiUtils.getJsonIntOrMinusOne(resultJson, "credit");
                    ((PPYOfferQuery.UserCreditDelegate)delegate).onUserCreditResponse(
                            this.query, uid, credit);
                }
                // Checked separately, so a delegate implementing both interfaces gets the credit
                // call first and then the raw result object.
                if (delegate instanceof PPYOfferQuery.QueryJSONDelegate) {
                    ((PPYOfferQuery.QueryJSONDelegate)delegate).onJsonResponse(this.query,
                            resultJson);
                }
            }
        }

    }

}
