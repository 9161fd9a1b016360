/*
 * Exercises the inbox against the gateway: paging, opening a message, the unread count in the
 * heading, the social link, and the expansion of the rand placeholder in message text. Messages
 * are put on the server before the driver starts, so they are all there when the inbox is first
 * shown after login.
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
public class InboxTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void inboxPagesAndMessage() throws Exception {
		gateway.register("erin", "7777");             // the account's first message: "Welcome"
		// Ten more messages on top of the welcome one make 11 in all, which the heading shows as
		// Inbox(11).
		for (int i = 1; i <= 10; i++)
			gateway.server.sendMessage("erin", "News " + i, "Issue " + i, "Text of news " + i);
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Inbox");
		d.login("erin", "7777");                        // NEXT=Inbox
		// Waiting for News 10, the last sent, shows the newest messages come first.
		d.waitText("News 10");
		assertEquals("Inbox(11)", d.texts().get(0));
		d.pass(500);
		d.screenshot("inbox");
		d.scrollDown();
		// The first page does not hold all 11 messages, so the oldest one, Welcome, is on page 2.
		d.tap("Older");                                   // page 2: the oldest message
		d.waitText("Welcome");
		d.tap("Welcome");
		d.waitText("Your new account");
		d.pass(500);
		d.screenshot("inbox_message");
		assertTrue(d.texts().contains("Thank you for registering, Bob."));
		d.tap("Like");
		d.waitPopup("Please sign in on the next page");  // the gateway's social page, in the web form
		d.tapPopup();
		d.waitText("Facebook");
		assertTrue(d.log.contains("start FormActivity FORM 26 request -1"));
		d.tap("Back");
		d.waitText("Your new account");
		d.tap("Back");
		// Reading Welcome drops the count in the heading by one, from 11 to 10.
		d.waitText("Inbox(10)");                         // the message read
	}

	@Test
	public void randAmountShowsItsSign() throws Exception {
		gateway.register("fred", "8888");
		// The {rand} placeholder must appear as R in the shown text, so 50 reads as R50.
		gateway.server.sendMessage("fred", "Bonus", "For you", "You have won {rand}50.");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Inbox");
		d.login("fred", "8888");
		d.waitText("Bonus");
		d.tap("Bonus");
		d.waitText("You have won R50.");
	}
}
