/*
 * Keeps one static vibrator reference and an enable flag; init must run first, since vibratePhone
 * does nothing while the reference is null. init also turns vibration on.
 */
package com.qualeza.common;

import android.content.Context;
import android.os.Vibrator;

public class VibrateManager {

	static Vibrator vibe;

	private static boolean bVibrateEnabled = false;

	public static void init(Context cnt) {
		vibe = (Vibrator) cnt.getSystemService(Context.VIBRATOR_SERVICE);

		bVibrateEnabled = true;
	}

	public static void setEnabledVibrate(boolean enabled) {
		bVibrateEnabled = enabled;
	}

	public static boolean isEnabledVibrate() {
		return bVibrateEnabled;
	}

	public static void vibratePhone(long time) {
		if (bVibrateEnabled && vibe != null)
			vibe.vibrate(time);
	}

	public static void stopVibratePhone() {
		// Cancels regardless of the enable flag.
		if (vibe != null)
			vibe.cancel();
	}
}
