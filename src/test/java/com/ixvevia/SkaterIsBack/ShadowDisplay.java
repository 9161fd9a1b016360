package com.ixvevia.SkaterIsBack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The harness's stand-in for the display behind a SurfaceView: Robolectric's holder gives no
 * Canvas, so this one hands out a bitmap Canvas of the view's size, paced like a 30 Hz display,
 * and keeps the last posted frame for screenshots. The surface is created once the view is laid
 * out in its window; the harness tells it when the surface goes and comes back as the activity
 * leaves and returns, as the window system would.
 */
@Implements(SurfaceView.class)
public class ShadowDisplay extends ShadowSurfaceView {
    @RealObject SurfaceView view;
    private final Holder holder = new Holder();

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public Holder holder() {
        return holder;
    }

    /** A surface view shown in a window gets its surface once it is laid out. */
    @Override
    @Implementation
    protected void onAttachedToWindow() {
        // Posted so it runs after the current pass on the main looper, not while the view is still
        // being attached.
        view.post(holder::created);
    }

    public class Holder extends FakeSurfaceHolder {
        private Bitmap back, front;
        private long lastPost;
        private volatile boolean valid;

        public void created() {
            // Repeated calls are ignored while the surface exists, so callbacks never see
            // surfaceCreated twice in a row.
            if (valid)
                return;
            // Before layout the size is zero, which a bitmap cannot have; this retries every 16 ms
            // until the view has a width.
            if (view.getWidth() == 0) {
                view.postDelayed(this::created, 16);
                return;
            }
            back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            valid = true;
            // Callbacks are called from an array snapshot, so one may add or remove callbacks
            // while being notified.
            for (SurfaceHolder.Callback cb : getCallbacks().toArray(new SurfaceHolder.Callback[0]))
                cb.surfaceCreated(this);
        }

        public void destroyed() {
            if (!valid)
                return;
            valid = false;
            for (SurfaceHolder.Callback cb : getCallbacks().toArray(new SurfaceHolder.Callback[0]))
                cb.surfaceDestroyed(this);
        }

        @Override
        public Canvas lockCanvas() {
            // Paces frames at least 33 ms apart, about 30 per second: posted at 1000 and locked at
            // 1010, it sleeps 23 ms.
            long wait = lastPost + 33 - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    // An interrupted wait gives null, as a surface that is not valid does.
                    return null;
                }
            }
            return valid ? new Canvas(back) : null;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lastPost = System.currentTimeMillis();
            synchronized (this) {
                // The copy keeps a screenshot from changing when the next frame is drawn into
                // back; frame() takes the same lock.
                front = back.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        /** The last posted frame, or null before the first. */
        public synchronized Bitmap frame() {
            return front;
        }
    }
}
