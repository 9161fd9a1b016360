/*
 * Logs in through Banking, first with an empty passcode and then a wrong one, and checks that each
 * gives its own popup. Once logged in, the app lands in the menu's banking submenu; the test then
 * walks the Deposit and Withdraw submenus and back to the main menu. Refer to a friend then opens
 * its submenu at once because the session is kept.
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
public class LoginTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void loginThenBankingSubmenus() throws Exception {
		gateway.register("bobby", "4321");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");                               // the login form reads the saved user name (private preferences; targetSdk 27)
		// An empty passcode draws its own message, different from the gateway's answer to a wrong
		// passcode below.
		d.login("bobby", "");
		assertEquals("Please enter a valid passcode", d.waitPopup("passcode"));
		d.tapPopup();
		d.login("bobby", "9999");
		assertEquals("Wrong user name or passcode.", d.waitPopup("Wrong"));
		d.tapPopup();
		d.login("bobby", "4321");
		d.waitText("Deposit");                          // NEXT=Banking: back in the menu, banking submenu
		// After login the menu activity is still on top; the banking items are shown inside it.
		assertTrue(d.top() instanceof CasinoMenu);
		assertTrue(d.texts().containsAll(Arrays.asList("Banking", "Withdraw", "Change cards details", "Reverse withdrawals")));
		d.tap("Deposit");
		d.waitText("Scratch card");
		assertTrue(d.texts().containsAll(Arrays.asList("Credit card", "Debit card", "Cash deposit \\ Ukash", "Pay by phone bill")));
		d.pass(1000);
		d.screenshot("login_deposit_menu");
		d.tap("Back");
		d.tap("Withdraw");
		d.waitText("Cheque");
		assertTrue(d.texts().containsAll(Arrays.asList("Credit\\Debit card", "Bank transfer")));
		d.tap("Back");
		d.waitText("Withdraw");
		d.tap("Back");
		d.waitText("Play demo");
		// No login form appears this time; the refer items are awaited straight away.
		d.tap("Refer to a friend");                     // logged in now: the submenu opens at once
		d.waitText("Refer by Phone");
		assertTrue(d.texts().containsAll(Arrays.asList("Refer by Facebook", "Refer by Email")));
	}
}
