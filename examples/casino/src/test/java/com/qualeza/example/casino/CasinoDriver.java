package com.qualeza.example.casino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualeza.common.PopupBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Drives the example host as a user and as Android would: taps and typing on the top screen,
 * starts every activity the app starts (with its intent and request code), delivers results back
 * when one finishes, and writes PNG screenshots of the screen with its popups.
 */
public class CasinoDriver {

	/** One started activity; results for it wait until it is on top again. */
	static class Entry {
		/**
		 * caller is the entry that started this one. A requestCode of -1 means no result is
		 * wanted.
		 */
		ActivityController<? extends Activity> controller;
		Entry caller;
		Intent intent;
		int requestCode;
		final List<Object[]> results = new ArrayList<>();
	}

	/**
	 * Activities in start order; the last one is on top.
	 */
	final List<Entry> stack = new ArrayList<>();
	final List<String> log = new ArrayList<>();
	/**
	 * The data of each intent that had no component, which goes to another app.
	 */
	final List<String> external = new ArrayList<>();
	/**
	 * Can be moved with -Dscreenshot.dir.
	 */
	final File shotDir = new File(System.getProperty("screenshot.dir", "target/screenshots"));

	public Activity start() {
		Entry e = new Entry();
		e.controller = Robolectric.buildActivity(CasinoMenu.class).setup().windowFocusChanged(true);
		e.requestCode = -1;
		stack.add(e);
		note("start " + name(e));
		settle();
		return top();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).controller.get();
	}

	/** Runs what is due on the UI thread, follows activity starts and finishes, for ms of (real and looper) time. */
	public void pass(long ms) {
		// Runs at least one round, even for 0 ms. Each round sleeps 10 ms and moves the looper 10
		// ms, so 500 ms takes at most about 50 rounds.
		long end = System.currentTimeMillis() + ms;
		do {
			settle();
			frame();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ignored) {
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		} while (System.currentTimeMillis() < end);
		settle();
	}

	private Bitmap frame;

	/** Draws the top screen once, as the display would; animations move on with each frame. */
	private void frame() {
		View decor = top().getWindow().getDecorView();
		// Before the first layout the width is 0, and createBitmap refuses a zero size.
		if (decor.getWidth() == 0)
			return;
		// Reused while the window keeps its size.
		if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight())
			frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		draw(decor, new Canvas(frame));
	}

	/**
	 * Draws a window's root view at the current time: sets the window's drawing time, which the
	 * display's frame would set, so that running animations (the menu's slide-in) move on.
	 */
	private static void draw(View root, Canvas canvas) {
		try {
			Field info = View.class.getDeclaredField("mAttachInfo");
			info.setAccessible(true);
			Object ai = info.get(root);
			// A view that is not attached has no attach info; it is then drawn with no time set.
			if (ai != null) {
				Field time = ai.getClass().getDeclaredField("mDrawingTime");
				time.setAccessible(true);
				time.setLong(ai, SystemClock.uptimeMillis());
			}
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(ex);
		}
		root.draw(canvas);
	}

	public void settle() {
		// Capped at 50 rounds, so activities that keep starting or finishing others cannot loop
		// for ever. Each round handles one start or one finish.
		for (int round = 0; round < 50; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!step())
				return;
		}
	}

	private boolean step() {
		// Starts come before finishes, and finishes are taken from the top down.
		ShadowActivity.IntentForResult started = shadowOf(top()).getNextStartedActivityForResult();
		if (started != null) {
			startActivity(started.intent, started.requestCode);
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry e = stack.get(i);
			if (e.controller.get().isFinishing()) {
				finish(e);
				return true;
			}
		}
		return false;
	}

	private void startActivity(Intent intent, int requestCode) {
		// An intent with no component goes outside the app. It is recorded, and nothing is
		// started.
		if (intent.getComponent() == null) {
			external.add(String.valueOf(intent.getData()));
			note("outside the app: " + intent.getAction() + " " + intent.getData());
			return;
		}
		// Taken before CLEAR_TOP can change the stack.
		Entry caller = stack.get(stack.size() - 1);
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
		// The lowest entry of the same class is reused. Everything above it finishes, it gets
		// onNewIntent, and the request code is dropped.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			for (int i = 0; i < stack.size(); i++) {
				Entry e = stack.get(i);
				if (e.controller.get().getClass() == cls) {
					while (stack.size() > i + 1)
						finish(stack.get(stack.size() - 1));
					note("back to " + name(e) + " (CLEAR_TOP)");
					e.controller.newIntent(intent);
					return;
				}
			}
		}
		// A caller that is finishing is paused and stopped by finish() instead.
		if (!caller.controller.get().isFinishing())
			caller.controller.pause();
		Entry e = new Entry();
		e.caller = caller;
		e.intent = intent;
		e.requestCode = requestCode;
		// The new entry takes over the caller's caller and request. The caller's code becomes -1,
		// so its own finish delivers nothing.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
			if (requestCode >= 0)
				throw new IllegalStateException("FORWARD_RESULT_FLAG used while also requesting a result");
			// the new activity answers the caller's caller, in the caller's place
			e.caller = caller.caller;
			e.intent = caller.intent;
			e.requestCode = caller.requestCode;
			caller.requestCode = -1;
		}
		e.controller = Robolectric.buildActivity(cls, intent);
		stack.add(e);
		// Logged before setup, so the log shows this start before anything its onCreate triggers.
		note("start " + name(e) + " request " + requestCode);
		e.controller.setup().windowFocusChanged(true);
		// Stopped only after the new activity is up, the order Android keeps.
		if (!caller.controller.get().isFinishing())
			caller.controller.windowFocusChanged(false).stop();
	}

	private void finish(Entry e) {
		// Read before the entry leaves the stack.
		boolean wasTop = stack.get(stack.size() - 1) == e;
		Activity a = e.controller.get();
		ShadowActivity sa = shadowOf(a);
		stack.remove(e);
		note("finish " + name(e) + " result " + sa.getResultCode() + (e.requestCode >= 0 ? " to request " + e.requestCode : ""));
		// Queued only when a result was asked for and the caller is still on the stack. It is
		// delivered when the caller is back on top.
		if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller))
			e.caller.results.add(new Object[] { e.requestCode, sa.getResultCode(), sa.getResultIntent() });
		// Only the top entry was resumed, so only it is paused.
		if (wasTop)
			e.controller.pause();
		if (!stack.isEmpty() && wasTop) {
			Entry t = stack.get(stack.size() - 1);
			// Android runs onActivityResult just before onResume, in one message of the UI thread;
			// a request sent from onActivityResult is answered long after onResume has put the
			// networker's listener back. The gateway here answers at once, on the networker's
			// thread, so the result is delivered after onResume to keep that order of events.
			t.controller.restart().resume();
			// (called directly: Robolectric's receiveResult finds the request code by the intent's
			// filter, which two FormActivity intents share)
			for (Object[] r : t.results)
				ReflectionHelpers.callInstanceMethod(Activity.class, t.controller.get(), "onActivityResult",
						ClassParameter.from(int.class, r[0]), ClassParameter.from(int.class, r[1]),
						ClassParameter.from(Intent.class, r[2]));
			t.results.clear();
			t.controller.windowFocusChanged(true);
		}
		// Stopped and destroyed last, after the next entry has resumed, as on Android.
		e.controller.stop().destroy();
	}

	private static String name(Entry e) {
		Activity a = e.controller.get();
		String n = a.getClass().getSimpleName();
		// -1 when the intent has no FORM_TYPE.
		int form = a.getIntent().getIntExtra("FORM_TYPE", -1);
		return form >= 0 ? n + " FORM " + form : n;
	}

	private void note(String s) {
		log.add(s);
		System.out.println("casino: " + s);
	}

	// ---- what the user does

	/** Taps the visible view showing this text, with a finger down and up at its middle. */
	public void tap(String text) {
		View v = find(top().getWindow().getDecorView(), text, null);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts() + " popup: " + popup());
		// scrolled into sight first, as the user would
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		settle();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		tapAt(xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2);
	}

	public void tapAt(int x, int y) {
		View decor = top().getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// Up comes 50 ms after down at the same point, so the touch reads as a tap.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		decor.dispatchTouchEvent(down);
		decor.dispatchTouchEvent(up);
		settle();
	}

	/** Touches the popup box on top, which dismisses it (after a user's reaction time; again if it stays). */
	public void tapPopup() {
		String shown = popup();
		if (shown == null)
			throw new AssertionError("no popup");
		// Up to 5 tries, each after 150 ms. The loop stops as soon as the message changes, so a
		// popup that follows counts as dismissed.
		for (int tries = 0; tries < 5 && shown.equals(popup()); tries++) {
			pass(150);
			List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
			// Windows are searched from the last added, the one drawn on top.
			for (int i = roots.size() - 1; i >= 0; i--) {
				View box = popupBox(roots.get(i));
				if (box != null && box.isShown() && box.isAttachedToWindow()) {
					long t = SystemClock.uptimeMillis();
					// (5, 5) is in the box's own coordinates, just inside its corner.
					box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
					box.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
					break;
				}
			}
			settle();
		}
	}

	/** Types into the field tagged (android:tag) with this key. */
	public void type(String tag, String text) {
		// Null when no visible view has the tag; a tagged view that is not an EditText throws
		// ClassCastException.
		EditText edit = (EditText) find(top().getWindow().getDecorView(), null, tag);
		if (edit == null)
			throw new AssertionError("no field " + tag + " on " + top().getClass().getSimpleName());
		edit.requestFocus();
		edit.setText(text);
		settle();
	}

	/** Picks the entry with this text in the list tagged with this key. */
	public void select(String tag, String item) {
		AdapterView<?> list = (AdapterView<?>) find(top().getWindow().getDecorView(), null, tag);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are compared by their String.valueOf.
			if (item.equals(String.valueOf(list.getItemAtPosition(i)))) {
				list.setSelection(i);
				settle();
				return;
			}
		}
		throw new AssertionError("no " + item + " in " + tag);
	}

	/** Scrolls the lists on the top screen to their ends, as a finger would. */
	public void scrollDown() {
		scrollDown(top().getWindow().getDecorView());
		pass(50);
	}

	private static void scrollDown(View v) {
		// Lists are not searched further, so a list nested in a ListView is not scrolled.
		if (v instanceof ListView)
			((ListView) v).setSelection(((ListView) v).getCount() - 1);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				scrollDown(((ViewGroup) v).getChildAt(i));
	}

	/** From a card deposit form: registers a new card (form 0, both pages) and comes back. */
	public void registerCard(String holder, String number) {
		tap("New card");
		waitText("New card");
		type("CardHolder", holder);
		type("CardNumber", number);
		type("ExpiryMonth", "12");
		type("ExpiryYear", "2030");
		tap("Next");
		waitText("New card: billing address");
		tap("OK");
		waitPopup("Your card has been registered.");
		tapPopup();
	}

	/** Registration pages 2 to 4 (login, personal, address) for user, up to the popup saying the account was created. */
	public void registerAs(String user, String pass) {
		waitText("Register: login");
		type("RegUsername", user);
		type("RegPasscode", pass);
		type("ConfirmPass", pass);
		tap("OK");
		waitText("Register: you");
		type("RegFirstName", "Alice");
		type("RegLastName", "Smith");
		type("RegBirthDay", "2");
		type("RegBirthMonth", "3");
		type("RegBirthYear", "1980");
		type("RegPostcode", "AB1 2CD");
		type("RegBuilding", "1");
		tap("OK");
		waitText("Register: address");
		select("RegAddress", "Example Road");
		select("RegBuilding", "1");
		tap("OK");
		waitPopup("Your account " + user + " has been created");
	}

	/** Fills in the login form on top and sends it. */
	public void login(String user, String pass) {
		waitText("Login");
		type("RegUsername", user);
		type("LoginPass", pass);
		tap("OK");
	}

	public void key(int keyCode) {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		settle();
	}

	// ---- what the user sees

	private static View find(View v, String text, String tag) {
		// Hidden views and everything under them are skipped. Children are tried before the view
		// itself, first match first.
		if (!v.isShown())
			return null;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text, tag);
				if (f != null)
					return f;
			}
		}
		if (text != null && v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (text != null && text.equals(String.valueOf(v.getContentDescription())))
			return v;
		if (tag != null && tag.equals(v.getTag()))
			return v;
		return null;
	}

	/** The texts shown on the top screen, in order. */
	public List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(top().getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		// Includes the text in edit fields, as EditText is a TextView; empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The message of the popup box showing on top now, or null. */
	public String popup() {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View box = popupBox(roots.get(i));
			if (box != null && box.isShown() && box.isAttachedToWindow()) {
				try {
					// The message is read from PopupBox's private field.
					Field f = PopupBox.class.getDeclaredField("mMessage");
					f.setAccessible(true);
					return (String) f.get(box);
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return null;
	}

	private static View popupBox(View v) {
		if (v instanceof PopupBox)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = popupBox(((ViewGroup) v).getChildAt(i));
				if (f != null)
					return f;
			}
		return null;
	}

	/** Waits (up to 10 s) for a popup whose message contains this text, and returns the message. */
	public String waitPopup(String part) {
		long end = System.currentTimeMillis() + 10000;
		// Checked before each wait, so a popup already showing returns at once. The 10 s are real
		// time.
		while (System.currentTimeMillis() < end) {
			String m = popup();
			if (m != null && m.contains(part))
				return m;
			pass(20);
		}
		throw new AssertionError("no popup with \"" + part + "\"; showing: " + popup());
	}

	/** Waits (up to 10 s) for the top screen to show this text. */
	public void waitText(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (texts().contains(text))
				return;
			pass(20);
		}
		throw new AssertionError("no \"" + text + "\" on " + top().getClass().getSimpleName() + ": " + texts() + " popup: " + popup());
	}

	/** Writes NAME.png: the top screen with the popup windows over it, centred as shown. */
	public File screenshot(String name) throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		draw(decor, canvas);
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (root != decor && root.isShown() && root.isAttachedToWindow() && popupBox(root) != null) {
				canvas.save();
				// Centred as on the device. A 400x200 popup on a 480x800 screen is drawn at (40,
				// 300).
				canvas.translate((bmp.getWidth() - root.getWidth()) / 2f, (bmp.getHeight() - root.getHeight()) / 2f);
				draw(root, canvas);
				canvas.restore();
			}
		}
		shotDir.mkdirs();
		File out = new File(shotDir, name + ".png");
		try (OutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		note("screenshot " + out);
		return out;
	}
}
