/*
 * Base background task tied to a TaskQueue. doInBackground runs prepare then compute on a worker
 * thread. On completion or cancellation the task reports back to its queue so the next pending
 * task can start, then hands the result to its callback.
 */
package unnamed;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class ManagedTask extends AsyncTask<Object, Object, Object> {

    /**
     * Held weakly, so the task does not keep its callback alive; if the callback was collected,
     * the result is dropped.
     */
    protected WeakReference listener;
    protected String url;
    private TaskQueue queue;

    public static interface TaskCallback {
        public void onTaskFinished(ManagedTask task, Object result);
    }

    /**
     * Prepare the task in the background thread before compute() runs
     */
    protected void prepare() {
    }

    public ManagedTask(TaskCallback cb, String url) {
        listener = new WeakReference(cb);
        this.url = url;
    }

    public final void setQueue(TaskQueue tq) {
        queue = tq;
    }
    
    protected abstract Object compute();
    
    @Override
    protected Object doInBackground(Object... p) {
        try {
            prepare();
            return compute();
        } catch (Exception e) {
            TaskQueue.logError("failed to run task, %s", e);
            // Any exception from prepare or compute is logged and delivered as a null result.
            return null;
        }
    }
    
    @Override
    protected void onCancelled() {
        if (queue != null) {
            queue.onTaskCancelled(this);
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        try {
            // The queue is told first so its slot frees and a pending task starts even if the
            // callback then throws.
            if (queue != null) {
                queue.onTaskFinished(this);
            }
            if (!isCancelled()){
                TaskCallback cb =  (TaskCallback)listener.get();
                if (cb != null)
                    cb.onTaskFinished(this, result);
            }
        } catch (Exception e) {
            TaskQueue.logError("failed to post execute, %s", e);
        }
    }

    /**
     * Change url for the task
     * @param url
     */
    public final void setUrl(String url) {
        this.url = url;
    }
}
