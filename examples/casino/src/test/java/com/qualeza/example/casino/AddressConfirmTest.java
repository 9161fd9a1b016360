/*
 * Checks a card deposit for an account whose postcode cannot be verified. The app asks the user to
 * confirm the address, and Yes leads through the registration pages, prefilled from the account.
 * The test ends on a confirmed address and back on the banking menu in CasinoMenu.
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
public class AddressConfirmTest {

	/**
	 * A new Gateway for this test; the account below is opened on it before the app starts.
	 */
	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void cardDepositAsksToConfirmTheAddress() throws Exception {
		gateway.register("olga", "3030", "ZZ1 1ZZ");      // an address the stand-in cannot verify
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("olga", "3030");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Debit card");
		d.waitText("Deposit: Debit card");
		d.registerCard("Olga Smith", "5500000000000004");
		d.waitText("****0004");
		d.type("CVV2", "321");
		d.type("AmountDeposit", "10");
		d.tap("Deposit");
		d.waitPopup("We could not verify your address");
		d.tap("Yes");
		d.waitText("Register: you");                      // form 23, page 1: age and postcode
		assertTrue(d.texts().contains("ZZ1 1ZZ"));        // filled in from the account
		// A postcode other than the account's, so the next page lists an address for it.
		d.type("RegPostcode", "XY9 8ZW");
		d.tap("OK");
		d.waitText("Register: address");
		assertTrue(d.texts().contains("Testbury"));       // the address the stand-in knows there
		// Lets half a second of frames and UI work run before the screenshot is taken.
		d.pass(500);
		d.screenshot("address_confirm");
		d.tap("Confirm");
		assertEquals("Your details have been confirmed.", d.waitPopup("confirmed"));
		d.tapPopup();
		d.waitText("Change cards details");                // back to the banking menu (result 125)
		assertTrue(d.top() instanceof CasinoMenu);
	}
}
