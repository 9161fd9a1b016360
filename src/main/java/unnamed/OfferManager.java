/*
 * Process-wide singleton that owns three task queues and an in-memory bitmap cache. JSON requests
 * run one at a time, while queries and image loads each run up to three at once. loadBitmap
 * answers from the cache when it can, and dispose recycles the cached bitmaps and stops image and
 * JSON work.
 */
package unnamed;

import android.graphics.Bitmap;

import com.jalvedex.offer.PPYOfferQuery;

import java.util.TreeMap;

public final class OfferManager {
    
    private final static OfferManager INSTANCE = new OfferManager();

    public static OfferManager getInstance() {
        return INSTANCE;
    }
    
    private final TaskQueue jsonQueue;
    private final TaskQueue queryQueue;
    private final TaskQueue imageQueue;
    /**
     * Keyed by image URI in sorted order; cacheSize tracks the summed pixel count (width times
     * height) of its bitmaps.
     */
    private final TreeMap bitmapCache;
    private int cacheSize;
    
    private OfferManager() {
        jsonQueue = new TaskQueue(1);
        imageQueue = new TaskQueue(3);
        queryQueue = new TaskQueue(3);
        bitmapCache = new TreeMap();
        cacheSize = 0;
    }
    
    public final synchronized OfferQueryTask submitQuery(PPYOfferQuery query) {
        OfferQueryTask task = new OfferQueryTask(query);
        queryQueue.enqueue(task);
        return task;
    }

    public final synchronized JsonLoaderTask submitJson(ManagedTask.TaskCallback callback, String url) {
        JsonLoaderTask task = new JsonLoaderTask(callback, url);
        jsonQueue.enqueue(task);
        return task;
    }
    
    public final void cacheBitmap(String uri, Bitmap bitmap) {
        if (uri == null || bitmap == null)
            return;
        Bitmap old = (Bitmap) bitmapCache.put(uri, bitmap);
        // Replacing a URI first subtracts the old bitmap's pixels so the count stays equal to the
        // sum over the cache.
        int cacheSize = this.cacheSize - (old == null ? 0 : old.getWidth() * old.getHeight());
        int bitmapSize = bitmap.getWidth() * bitmap.getHeight();
        
        // Evicts the entry with the smallest URI in sort order, not the oldest, until at most
        // 46080 pixels remain. For example, at 40000, adding a 100 by 100 bitmap gives 50000, so
        // entries go until the total fits. A single bitmap above the limit ends up evicting itself
        // too.
        for (this.cacheSize = cacheSize + bitmapSize; this.cacheSize > 46080; ) {
            Bitmap toRemove = (Bitmap) bitmapCache.remove(bitmapCache.firstKey());
            this.cacheSize -= toRemove.getWidth() * toRemove.getHeight();
        }
        
    }

    public final synchronized BitmapLoaderTask loadBitmap(ManagedTask.TaskCallback listener,
            String url) {
        BitmapLoaderTask task = null;
        Bitmap bitmap = (Bitmap) bitmapCache.get(url);
        if (bitmap != null) {
            // On a hit the listener is called at once on the caller's thread with a null task and
            // the method returns null; callers get a task only on a miss.
            listener.onTaskFinished(null, bitmap);
        } else {
            task = new BitmapLoaderTask(listener, url);
            imageQueue.enqueue(task);
        }
        return task;
    }
    
    public final void cancelQueries() {
        try {
            queryQueue.cancelAll(true);
        } catch (Exception e) {
            TaskQueue.logWarning("Failed to clear queries, %s", e);
        }
    }

    public final void dispose() {
        try {
            for (Object b : bitmapCache.values()) {
                try {
                    ((Bitmap)b).recycle();
                }catch (Exception e) {
                    TaskQueue.logWarning("failed to recycle cached bitmaps, %s", e);
                }
            }
        } catch (Exception e) {
            
        }
        bitmapCache.clear();
        cacheSize = 0;

        try {
            imageQueue.cancelAll(true);
        }catch (Exception e) {
            TaskQueue.logError("Failed to dispose image task queue, %s", e);
        }
        
        try {
            // Running JSON tasks are not interrupted and finish on their own, while the query
            // queue is left as is.
            jsonQueue.cancelAll(false);
        } catch (Exception e) {
            TaskQueue.logError("Failed to dispose json task queue, %s", e);
        }
    }

    
}
