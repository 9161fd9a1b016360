/*
 * Plays the demo game, leaves it with the back key, then plays for money, which first needs a
 * login. After login the app goes straight to the game, and the driver's log must show the game
 * screen started with request code 7000.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void playDemoThenForMoney() throws Exception {
		gateway.register("gina", "8888");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Play demo");
		d.waitText("Game: playing demo");
		// The back key leaves the game; waiting for "Play demo" confirms the menu is on top again
		// before the next tap.
		d.key(KeyEvent.KEYCODE_BACK);
		d.waitText("Play demo");
		d.tap("Play for real money");
		d.login("gina", "8888");                         // NEXT=Game
		d.waitText("Game: playing for money");
		assertTrue(d.log.contains("start GameScreen request 7000"));
	}
}
