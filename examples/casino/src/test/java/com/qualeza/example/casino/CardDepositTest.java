/*
 * Registers a credit card page by page, without registerCard, and checks that the deposit form
 * then lists it. A two-digit CVV2 is refused with a popup. A valid one with 25.5 is sent and
 * declined, and the message gives the amount with two decimals.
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
public class CardDepositTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void registerCardThenDepositIsDeclined() throws Exception {
		gateway.register("kate", "3141");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("kate", "3141");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Credit card");
		d.waitText("Deposit: Credit card");
		d.tap("New card");
		d.waitText("New card");
		d.type("CardHolder", "Kate Smith");
		d.type("CardNumber", "4111111111111111");
		d.type("ExpiryMonth", "12");
		d.type("ExpiryYear", "2030");
		d.tap("Next");
		d.waitText("New card: billing address");
		d.tap("OK");
		d.waitPopup("Your card has been registered.");
		d.tapPopup();
		d.waitText("Deposit: Credit card");
		assertTrue(d.texts().contains("****1111"));      // the card list, asked for again
		// Only two digits: the form refuses it with the popup checked below.
		d.type("CVV2", "12");
		d.tap("Deposit");
		assertEquals("Please insert a valid CVV2 code", d.waitPopup("CVV2"));
		d.tapPopup();
		d.type("CVV2", "123");
		d.type("AmountDeposit", "25.5");
		d.tap("Deposit");
		String declined = d.waitPopup("declined");
		// The dot before 25 matches any one character, so the test does not fix the currency sign;
		// 25.5 appears as 25.50.
		assertTrue(declined, declined.matches("Your payment of .25\\.50 was declined\\."));
		d.pass(500);
		d.screenshot("card_deposit_declined");
	}
}
