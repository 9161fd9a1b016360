/*
 * Walks each Help page in turn and checks that it shows exactly its title, its text and Back, in
 * that order. Back must return to the Help & Support page before the next page is opened, so the
 * loop depends on that order.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpTest {

	@Test
	public void helpPages() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Help");
		String[][] pages = { { "Rules", "Game rules", "Bet, spin, win." },
				{ "Payout", "Payout", "Winnings are paid to the card you deposited with." },
				{ "Support", "Support", "Write to support, or use Call me!" },
				{ "About Us", "About us", "An example host of the casino client library." } };
		for (String[] p : pages) {
			d.tap(p[0]);
			d.waitText(p[1]);
			// An equality check on the whole list, so any extra or missing text on a page fails
			// the test.
			assertEquals(Arrays.asList(p[1], p[2], "Back"), d.texts());
			d.tap("Back");
			d.waitText("Help & Support");
		}
	}
}
