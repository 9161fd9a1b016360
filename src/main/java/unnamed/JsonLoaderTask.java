/*
 * Background task that sends its query through the encrypted access API and returns the parsed
 * JSON response.
 */
package unnamed;

public class JsonLoaderTask extends ManagedTask {
    public JsonLoaderTask(TaskCallback callback, String query) {
        super(callback, query);
    }

    @Override
    protected final Object compute() {
        return ApiUtils.parseJsonObject(ApiUtils.queryAccess(url));
    }
}
