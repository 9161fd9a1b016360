/*
 * Runs through the main menu without a gateway: checks its items, opens Options and Help, and
 * within Help the Responsible Gambling page, going back one level at a time. Each Back is followed
 * by waiting for a text of the screen it should return to. A final Back on the main menu must ask
 * for confirmation before exiting.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

	@Test
	public void menuAndSubmenusAndBack() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		// Lets time pass before the screenshot is taken.
		d.pass(1000);
		d.screenshot("menu");
		assertTrue(d.texts().containsAll(Arrays.asList("Main Menu", "Play for real money", "Play demo", "Banking",
				"Refer to a friend", "Other games")));

		d.tap("Options");
		d.waitText("Change Passcode");
		assertTrue(d.texts().containsAll(Arrays.asList("Options", "Sound: on", "Vibrate: on")));
		d.tap("Back");
		d.waitText("Play demo");

		d.tap("Help");
		d.waitText("Rules");
		assertTrue(d.texts().containsAll(Arrays.asList("Help & Support", "Call me!", "Payout", "Support", "About Us")));
		d.tap("Responsible Gambling");
		d.waitText("Set Deposits Limit");
		assertTrue(d.texts().contains("More Info"));
		d.pass(1000);
		d.screenshot("menu_responsible");
		d.tap("Back");
		d.waitText("Rules");
		d.tap("Back");
		d.waitText("Play demo");

		// Back on the main menu does not close the app straight away; it opens the exit question.
		d.tap("Back");
		assertEquals("Are you sure you want to exit?", d.waitPopup("exit"));
	}
}
