/*
 * Opens Other games behind a login, checks the games list and that choosing Roulette hands a
 * loopback address to the driver's external list. Then, from Help, Call me! asks for confirmation
 * and answers with the phone number the registration sent.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtherGamesTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void otherGamesThenCallMe() throws Exception {
		gateway.register("jack", "9753");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Other games");
		d.login("jack", "9753");                         // NEXT=MoreGames
		d.waitText("Blackjack");
		assertTrue(d.texts().containsAll(Arrays.asList("Other games", "Roulette", "Video Poker")));
		d.tap("Roulette");
		// The address is also the assertion's message, so a failure shows the actual address.
		assertTrue(d.external.get(0), d.external.get(0).startsWith("http://127.0.0.1:"));   // the game's page
		d.tap("Back");

		d.tap("Help");
		d.tap("Call me!");
		d.waitPopup("Are you sure you want to send a help request");
		d.tap("Yes");
		// The number is the one that Gateway.register sends for every account.
		assertEquals("Thank you. We will call you shortly on 447700900124.", d.waitPopup("call"));
	}
}
