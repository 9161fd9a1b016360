/*
 * ImageView that shows a bitmap loaded from a URL, with at most one load running. setImageUrl
 * blanks the image, cancels the previous task and starts a new one through OfferManager.
 * onTaskFinished keeps only the current task's result and fades it in.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

public final class CachedImageView extends ImageView implements ManagedTask.TaskCallback {

    private String currentUrl;
    private BitmapLoaderTask currentTask;

    public CachedImageView(Context context) {
        super(context);
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        // Drops the finished fade animation so it does not stay attached to the view.
        setAnimation(null);
    }

    public final void setImageUrl(String url) {
        try {
            // Setting the same URL again does nothing, which keeps the running load or the image
            // already shown.
            if (currentUrl == null || !currentUrl.equals(url)) {
                currentUrl = url;
                setImageBitmap(null);
                if (currentTask != null) {
                    currentTask.cancel(true);
                    currentTask = null;
                }

                // A null or empty URL leaves the view blank with no task.
                if (url != null && url.length() > 0) {
                    currentTask = OfferManager.getInstance().loadBitmap(this, url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onTaskFinished(ManagedTask task, Object result) {
        Bitmap bmp = (Bitmap) result;
        try {
            // Results from cancelled or replaced tasks fail this identity check and are dropped,
            // so a late older download cannot overwrite a newer image. A null task is accepted as
            // well.
            if (task == null || task == currentTask) {
                setImageBitmap(bmp);

                AlphaAnimation anim = new AlphaAnimation(0, 1.0f);
                setScaleType(ScaleType.CENTER);
                anim.setDuration(667);

                startAnimation(anim);

                currentTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
