/*
 * Keeps a stack of ActivityControllers, one Entry per activity started. After each touch, key or
 * wait, idle drains the main looper, lets follow push newly started activities or unwind finished
 * ones, then drains again. push hides the surfaces of the activity below and stops it before
 * adding the new one; follow undoes this when the top finishes, and hands back a result only to
 * starts that carry a request code. Time moves only in waitMs, which sleeps real milliseconds and
 * moves the looper clock by the same amount. screen draws the view tree and then adds each
 * surface's last frame.
 */
package com.ixvevia.SkaterIsBack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays user actions on the app under Robolectric as Android would: touches and keys go to the
 * front activity, activities the app starts are built with their intents and stacked, a finished
 * activity's result goes back to the one below with its request code, and the display stand-in is
 * told when a SurfaceView's surface appears or goes. Used by Play (the start command) and tests.
 */
public class Harness {
    /**
     * requestCode is -1 for the first activity and for plain startActivity calls, which Android
     * makes with request code -1, so no result is sent for them.
     */
    static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    private final List<Entry> stack = new ArrayList<Entry>();
    /**
     * Read from the screenshot.dir system property, with target/screenshots as the default.
     */
    private final File shotDir = new File(System.getProperty("screenshot.dir", "target/screenshots"));

    /** What the first activity showed when it was created, before its first idle. */
    public Bitmap startScreen;

    public Harness start(Class<? extends Activity> cls) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, new Intent(Intent.ACTION_MAIN));
        // The content view is drawn on its own: the window is not attached before the first idle.
        View content = ((ViewGroup) controller.create().get().findViewById(android.R.id.content)).getChildAt(0);
        android.util.DisplayMetrics dm = content.getResources().getDisplayMetrics();
        content.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, dm.widthPixels, dm.heightPixels);
        startScreen = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(startScreen));
        // Passing true makes push finish the lifecycle from start, because setup would create the
        // activity a second time.
        push(controller, -1, true);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    private void push(ActivityController<? extends Activity> controller, int requestCode, boolean created) {
        // The covered activity loses its surfaces before it is paused and stopped; activities
        // started through follow run setup for their whole start-up.
        if (!stack.isEmpty()) {
            surfaces(current(), false);
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        Entry e = new Entry();
        e.controller = controller;
        e.requestCode = requestCode;
        stack.add(e);
        if (created)
            controller.start().postCreate(null).resume().visible();
        else
            controller.setup();
        say("activity: " + controller.get().getClass().getSimpleName() + " started");
    }

    /** Starts what the front activity started, and unwinds what finished. */
    private void follow() {
        // Loops until the top neither finished nor started anything, so chains of starts and
        // finishes resolve within one idle.
        while (!stack.isEmpty()) {
            Activity top = current();
            ShadowActivity shadow = shadowOf(top);
            Intent next;
            if (top.isFinishing()) {
                Entry done = stack.remove(stack.size() - 1);
                surfaces(top, false);
                // The one below is restarted, given the result, then resumed, so onActivityResult
                // runs before its onResume as on a device.
                done.controller.pause().stop().destroy();
                say("activity: " + top.getClass().getSimpleName() + " finished");
                if (stack.isEmpty())
                    return;
                Entry back = stack.get(stack.size() - 1);
                back.controller.restart();
                if (done.requestCode >= 0)
                    shadowOf(back.controller.get()).callOnActivityResult(done.requestCode,
                            shadow.getResultCode(), shadow.getResultIntent());
                back.controller.resume();
                say("activity: " + back.controller.get().getClass().getSimpleName() + " resumed");
                surfaces(back.controller.get(), true);
            } else if ((next = shadow.getNextStartedActivity()) != null) {
                // Robolectric records each start in two lists; take it from both.
                int requestCode = shadow.getNextStartedActivityForResult().requestCode;
                Class<? extends Activity> cls = activityClass(next);
                // Intents with no component or an unknown class are only logged;
                // getNextStartedActivity has already removed them, so the loop does not see them
                // again.
                if (cls == null) {
                    say("activity: outside the app " + next);
                    continue;
                }
                push(Robolectric.buildActivity(cls, next), requestCode, false);
            } else
                return;
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null
                    : (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void surfaces(View v, boolean created) {
        // Depth-first over the tree, so every SurfaceView, however nested, gets the same created
        // or destroyed call.
        if (v instanceof SurfaceView) {
            ShadowDisplay.Holder h = ((ShadowDisplay) Shadow.extract(v)).holder();
            if (created)
                h.created();
            else
                h.destroyed();
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                surfaces(((ViewGroup) v).getChildAt(i), created);
    }

    private static void surfaces(Activity a, boolean created) {
        surfaces(a.getWindow().getDecorView(), created);
    }

    /** The user leaves the app and comes back to it. */
    public void home() {
        // The stack is unchanged: the top loses its surfaces, pauses and stops, then restarts,
        // resumes and gets them back; idle follows any page it starts meanwhile.
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        surfaces(current(), false);
        top.pause().stop();
        top.restart().resume();
        surfaces(current(), true);
        idle();
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; each event is dispatched and idled before the
        // next one is built.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        current().dispatchTouchEvent(ev);
        ev.recycle();
        idle();
    }

    public void press(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public void release(int x, int y) {
        touch(MotionEvent.ACTION_UP, x, y);
    }

    public void tap(int x, int y) {
        press(x, y);
        release(x, y);
    }

    public void key(int code) {
        // Both halves reach the same activity, because the stack only changes in idle, which runs
        // after the up.
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    public void type(String text) {
        View f = current().getCurrentFocus();
        ((EditText) (f instanceof EditText ? f : first(current().getWindow().getDecorView(), EditText.class))).append(text);
        idle();
    }

    static View first(View v, Class<?> cls) {
        // Pre-order search that can return v itself; null when nothing in the tree matches.
        if (cls.isInstance(v))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Lets ms of real time pass while the UI thread runs what was posted to it; Robolectric's
     * clock moves along, so delayed messages come due.
     */
    public void waitMs(long ms) {
        // Runs at least once even for 0 ms; each turn is 10 ms real and 10 ms of looper time, so
        // waitMs(900) makes about 90 turns.
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            idle();
        } while (System.currentTimeMillis() < end);
    }

    /** Waits (up to timeoutMs) until the condition holds. */
    public boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        // A condition already true returns at once with no time passing; otherwise it is checked
        // about every 20 ms until the limit.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                return false;
            waitMs(20);
        }
        return true;
    }

    void idle() {
        // The first drain lets pending finishes and starts happen before follow; the second runs
        // the callbacks follow posted.
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The front screen as the user sees it: the views, with surfaces showing their last frame. */
    public Bitmap screen() {
        View decor = current().getWindow().getDecorView();
        decor.jumpDrawablesToCurrentState(); // state animations show their end
        // Sized from the decor's laid-out width and height, so the window must have been laid out.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        // Surface content is not part of the view drawing, so frames are pasted on top afterwards.
        drawSurfaces(decor, canvas);
        return bmp;
    }

    private static void drawSurfaces(View v, Canvas canvas) {
        if (v instanceof SurfaceView) {
            Bitmap frame = ((ShadowDisplay) Shadow.extract(v)).holder().frame();
            int[] xy = new int[2];
            v.getLocationInWindow(xy);
            // With no frame yet, the area keeps what the view drawing left.
            if (frame != null)
                canvas.drawBitmap(frame, xy[0], xy[1], null);
            // Views stacked above the surface in its parent show over it.
            ViewGroup parent = (ViewGroup) v.getParent();
            // Only later siblings in the same parent are redrawn over the frame, each at its own
            // window location.
            for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                if (above.getVisibility() == View.VISIBLE) {
                    above.getLocationInWindow(xy);
                    canvas.save();
                    canvas.translate(xy[0], xy[1]);
                    above.draw(canvas);
                    canvas.restore();
                }
            }
        } else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                drawSurfaces(((ViewGroup) v).getChildAt(i), canvas);
    }

    public File screenshot(String name) throws Exception {
        // The name is given without an extension; save adds .png.
        return save(screen(), name);
    }

    public File save(Bitmap bmp, String name) throws Exception {
        // Creates the folder on first use; a file with the same name is overwritten.
        shotDir.mkdirs();
        File out = new File(shotDir, name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        say("screenshot: " + out.getPath());
        return out;
    }

    void say(String line) {
        // Printed to standard output, so the lines show in the test or Play output.
        System.out.println(line);
    }
}
