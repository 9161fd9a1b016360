/*
 * Downloads a bitmap in the background from a URL resolved against Endpoints.BASE_URL. It caches
 * any non-null result in OfferManager, then passes the bitmap to the base completion handling.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapLoaderTask extends ManagedTask {
    public BitmapLoaderTask(TaskCallback callback, String url) {
        super(callback, url);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Bitmap bmp = (Bitmap) result;
        if (bmp != null) {
            OfferManager.getInstance().cacheBitmap(url, bmp);
        }
        super.onPostExecute(bmp);
    }

    @Override
    protected final Object compute() {
        return ApiUtils.fetchBitmap(ApiUtils.resolveUrl(url, Endpoints.BASE_URL));
    }


}
