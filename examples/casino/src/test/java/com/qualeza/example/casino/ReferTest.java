/*
 * Sends a referral by phone, by email and by Facebook after one login. The email form rejects an
 * address without a dot in its domain before a good one is accepted. Each popup is dismissed and
 * Back pressed before the next submenu item is awaited, so the steps must run in this order.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void referByPhoneMailAndFacebook() throws Exception {
		gateway.register("iris", "1357");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Refer to a friend");
		d.login("iris", "1357");                         // NEXT=ReferToAFriend
		d.waitText("Refer by Phone");

		d.tap("Refer by Phone");
		d.type("ReferPhone", "447700900555");
		d.tap("OK");
		assertEquals("Your invitation has been sent to 447700900555.", d.waitPopup("invitation"));
		d.tapPopup();
		d.tap("Back");

		d.waitText("Refer by Email");
		d.tap("Refer by Email");
		d.type("ReferMail", "a@b");
		d.tap("OK");
		assertEquals("Please enter a valid email address", d.waitPopup("email"));
		d.tapPopup();
		d.type("ReferMail", "friend@example.com");
		d.tap("OK");
		assertEquals("Your invitation has been sent to friend@example.com.", d.waitPopup("invitation"));
		d.tapPopup();
		d.tap("Back");

		d.waitText("Refer by Facebook");
		d.tap("Refer by Facebook");
		d.tap("OK");
		d.waitPopup("Please sign in on the next page");
		d.tapPopup();
		d.waitText("Facebook");
		// Facebook goes through the gateway's social page, opened as a web form with the same log
		// entry as the inbox's Like.
		assertTrue(d.log.contains("start FormActivity FORM 26 request -1"));
	}
}
