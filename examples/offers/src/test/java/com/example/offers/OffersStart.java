/*
 * Plays a script of user actions against the example host under Robolectric with native graphics,
 * printing each step it takes. A stack of activity controllers mirrors the back stack, and after
 * every action settle() idles the main looper and then pushes, pops, pauses and resumes
 * controllers as the app starts or finishes activities. For a TabActivity it keeps one controller
 * per tab in tabs and shows the current one in tab below a strip of indicators. layers() stacks
 * the activity, the strip, the tab and any dialogs, so that tap() and screenshot() both see the
 * same screen.
 */
package com.example.offers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import offerwall.OfferWallServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the example (OffersDemoActivity) under Robolectric with the stand-in offer server and plays
 * the script file -Dscript (default scripts/demo.txt), one action a line:
 * tap X Y | tap TEXT | key BACK | wait MS | screenshot NAME | server-error TEXT|off
 * It follows the activities the app starts and closes the finished ones; Robolectric's TabActivity
 * shows no tabs, so for a TabActivity it is the tab host: a strip of the tabs' indicators (tap one
 * to switch) over the current tab's activity, started from its spec's intent. A VIEW intent is
 * logged, and an http one loaded as a browser would. Screenshots go to -Dscreenshot.dir.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OffersStart {
    /**
     * Controllers of the started activities; the top one is the current activity, and the ones
     * below it are stopped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The tab activities of the current TabActivity by tag, kept so that switching back resumes a
     * tab instead of building it again.
     */
    private final Map<String, ActivityController<? extends Activity>> tabs = new LinkedHashMap<>();
    /**
     * The tab shown now, or null before the TabActivity's first tab has been shown.
     */
    private ActivityController<? extends Activity> tab;
    /**
     * Built by showTab and never attached to a window, so tap() finds the indicator under a touch
     * by its position.
     */
    private LinearLayout strip;
    private OfferWallServer server;

    @Test
    public void play() throws Exception {
        server = Host.server();
        stack.push(Robolectric.buildActivity(OffersDemoActivity.class).setup());
        System.out.println("activity " + OffersDemoActivity.class.getName());
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script", "scripts/demo.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits at the first space only, so a tap text or a server error message may contain
            // spaces.
            String[] w = line.split(" ", 2);
            if (w[0].equals("tap")) {
                tap(w[1]);
            } else if (w[0].equals("key") && w[1].equals("BACK")) {
                // BACK cancels a showing dialog first, and only otherwise goes to the current
                // activity.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                } else {
                    current().onBackPressed();
                }
            } else if (w[0].equals("wait")) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(w[1])));
            } else if (w[0].equals("screenshot")) {
                screenshot(w[1]);
            } else if (w[0].equals("server-error")) {
                server.failWith(w[1].equals("off") ? null : w[1]);
            } else {
                throw new IllegalArgumentException(line);
            }
            // Every action is followed by settle, so the next line sees the screen the app
            // reached.
            settle();
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    /** Runs what is due, then starts, closes and shows activities as Android would. */
    private void settle() throws Exception {
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        // Each round idles 100 ms and handles at most one change; the loop ends after a round in
        // which nothing changed, so a chain of started activities is followed to its end.
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Host.nextStarted();
            changed = true;
            // An intent without a component, such as a VIEW intent, starts no activity here; it is
            // only logged, and an http URL is requested so the server sees it.
            if (next != null && next.getComponent() == null) {
                System.out.println("view " + next.getDataString());
                if (next.getDataString().startsWith("http")) {
                    new URL(next.getDataString()).openStream().close();
                }
            } else if (next != null) {
                // The activity below is paused and stopped, together with its shown tab, before
                // the new one is pushed and set up.
                pause();
                stack.peek().stop();
                if (current() instanceof TabActivity && tab != null) {
                    tab.stop();
                }
                stack.push(Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup());
                System.out.println("activity " + next.getComponent().getClassName());
            } else if (current().isFinishing()) {
                pause();
                // A finishing TabActivity takes all its tab activities with it, and both the cache
                // and the current tab are cleared for the next TabActivity.
                if (current() instanceof TabActivity) {
                    for (ActivityController<? extends Activity> c : tabs.values()) {
                        c.stop().destroy();
                    }
                    tabs.clear();
                    tab = null;
                }
                stack.pop().stop().destroy();
                // The activity now on top is restarted and resumed, and if it is a TabActivity,
                // its kept tab is resumed as well.
                stack.peek().restart().resume();
                if (current() instanceof TabActivity) {
                    tab.restart().resume();
                }
                System.out.println("activity " + current().getClass().getName());
            } else if (current() instanceof TabActivity && tab == null) {
                // A TabActivity that has just been shown has no tab yet, so its host's current tab
                // is started; this counts as a change, and the loop runs again.
                showTab(((TabActivity) current()).getTabHost().getCurrentTabTag());
            } else {
                changed = false;
            }
        }
        // A toast is logged only when the latest one is a different object from the one seen
        // before the action.
        if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void pause() {
        stack.peek().pause();
        if (current() instanceof TabActivity && tab != null) {
            tab.pause();
        }
    }

    private void showTab(String tag) {
        TabHost host = ((TabActivity) current()).getTabHost();
        // The tab being left is only paused; it stays in tabs and is resumed when its indicator is
        // tapped again.
        if (tab != null) {
            tab.pause();
        }
        host.setCurrentTabByTag(tag);
        tab = tabs.get(tag);
        if (tab == null) {
            Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
            try {
                tab = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            tabs.put(tag, tab);
        } else {
            tab.resume();
        }
        System.out.println("tab " + tag);

        strip = new LinearLayout(current());
        List<TabHost.TabSpec> specs = new ArrayList<>();
        try {
            for (int i = 0; ; i++) { // the shadow lists its specs only by index, unchecked
                host.setCurrentTab(i);
                specs.add(shadowOf(host).getCurrentTabSpec());
            }
        } catch (IndexOutOfBoundsException end) {
        }
        for (final TabHost.TabSpec spec : specs) {
            TextView indicator = new TextView(current());
            indicator.setText(shadowOf(spec).getIndicatorLabel());
            indicator.setCompoundDrawablesWithIntrinsicBounds(null, shadowOf(spec).getIndicatorIcon(), null, null);
            indicator.setGravity(Gravity.CENTER);
            indicator.setPadding(0, 8, 0, 8);
            indicator.setBackgroundColor(spec.getTag().equals(tag) ? Color.DKGRAY : Color.BLACK);
            indicator.setOnClickListener(v -> showTab(spec.getTag()));
            strip.addView(indicator, new LinearLayout.LayoutParams(0, -2, 1));
        }
        // Walking the specs moved the host's current tab to the last one, so the chosen tag is set
        // back.
        host.setCurrentTabByTag(tag);
        View decor = current().getWindow().getDecorView();
        // Measured by hand because the strip is in no window: it takes exactly the decor's width
        // and is as tall as its indicators need.
        strip.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        strip.layout(0, 0, strip.getMeasuredWidth(), strip.getMeasuredHeight());
    }

    /** What is on screen, bottom first: {view, x, y} or, for a dialog, {view, x, y, dim behind}. */
    private List<Object[]> layers() {
        List<Object[]> layers = new ArrayList<>();
        View decor = current().getWindow().getDecorView();
        layers.add(new Object[] {decor, 0, 0});
        if (current() instanceof TabActivity && tab != null) {
            layers.add(new Object[] {strip, 0, 0});
            // The tab's decor is drawn and touched below the strip, offset by the strip's height.
            layers.add(new Object[] {tab.get().getWindow().getDecorView(), 0, strip.getHeight()});
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View d = dialog.getWindow().getDecorView();
            if (dialog.isShowing()) {
                WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                float dim = (attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0 ? attrs.dimAmount : 0;
                // Dialogs are centred in the decor, so a 400 by 300 dialog over a 480 by 800 decor
                // sits at 40, 250. The fourth element marks the layer as a dialog and holds its
                // dim, which is 0 without FLAG_DIM_BEHIND.
                layers.add(new Object[] {d, (decor.getWidth() - d.getWidth()) / 2, (decor.getHeight() - d.getHeight()) / 2, dim});
            }
        }
        return layers;
    }

    private void tap(String what) {
        List<Object[]> layers = layers();
        String[] xy = what.split(" ");
        // Layers are tried from the top down, so the first layer that takes the tap hides the ones
        // below it.
        for (int i = layers.size() - 1; i >= 0; i--) {
            View view = (View) layers.get(i)[0];
            int dx = (Integer) layers.get(i)[1];
            int dy = (Integer) layers.get(i)[2];
            // Two runs of digits are screen coordinates, turned into the layer's own by
            // subtracting its offset; anything else is a text to find.
            if (xy.length == 2 && xy[0].matches("\\d+") && xy[1].matches("\\d+")) {
                float x = Integer.parseInt(xy[0]) - dx;
                float y = Integer.parseInt(xy[1]) - dy;
                if (view == strip && y >= 0 && y < view.getHeight()) { // not in a window: no touch
                    // Picks the indicator by horizontal position: with 3 indicators on a strip 480
                    // wide, x 200 gives 200 * 3 / 480 = 1, which is the second tab.
                    strip.getChildAt((int) x * strip.getChildCount() / strip.getWidth()).performClick();
                    return;
                }
                // a dialog takes every touch, and a touch outside it may cancel it
                if (layers.get(i).length > 3 || x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight()) {
                    long t = SystemClock.uptimeMillis();
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a list clicks late
                    return;
                }
            } else {
                // A text tap clicks the first view whose whole text matches, in the topmost layer
                // that has one.
                View found = Host.findText(view, what);
                if (found != null) {
                    click(found);
                    return;
                }
            }
        }
        throw new IllegalArgumentException("nothing to tap at " + what);
    }

    /** A list row is clicked as its list would; any other view at its first clickable parent. */
    private static void click(View view) {
        // Walks from the view up through its parents, the view itself included; the first one
        // whose parent is an AdapterView, or that is clickable, decides how the click is made.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("not clickable: " + view);
    }

    private void screenshot(String name) throws Exception {
        View decor = current().getWindow().getDecorView();
        // The picture has the current decor's size, so layers drawn outside it are cut off.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Object[] layer : layers()) {
            if (layer.length > 3) {
                // The dim is painted over everything drawn so far, before the dialog itself; a dim
                // of 0.5 gives alpha 127.
                canvas.drawColor(Color.argb((int) (255 * (Float) layer[3]), 0, 0, 0));
            }
            canvas.save();
            canvas.translate((Integer) layer[1], (Integer) layer[2]);
            ((View) layer[0]).draw(canvas);
            canvas.restore();
        }
        // Written as a PNG at quality 100 to -Dscreenshot.dir, target/screenshots by default, and
        // the folder is created if it is missing.
        File out = new File(System.getProperty("screenshot.dir", "target/screenshots"), name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot " + out);
    }
}
