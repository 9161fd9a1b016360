package com.qualeza.example.casino;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsTest {

	@Test
	public void soundAndVibrateAreKept() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Options");
		d.tap("Sound: on");
		d.waitText("Sound: off");
		d.tap("Vibrate: on");
		d.waitText("Vibrate: off");

		CasinoDriver again = new CasinoDriver();        // the menu started anew reads them back
		again.start();
		again.tap("Options");
		again.waitText("Sound: off");
		again.waitText("Vibrate: off");
	}
}
