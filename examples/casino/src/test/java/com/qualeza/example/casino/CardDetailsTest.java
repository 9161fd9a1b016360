/*
 * Registers a card from the deposit form, then backs out to the banking menu. It edits the card
 * through Change cards details with a new holder name, and checks that editing it again shows that
 * name.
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
public class CardDetailsTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void changeCardDetails() throws Exception {
		gateway.register("pete", "4040");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("pete", "4040");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Credit card");
		d.waitText("Deposit: Credit card");
		d.registerCard("Pete Smith", "4111111111111111");
		d.waitText("****1111");
		// The first Back leaves the card form for the deposit choices, which list Scratch card;
		// the second reaches the banking menu.
		d.tap("Back");
		d.waitText("Scratch card");
		d.tap("Back");
		d.tap("Change cards details");
		d.waitText("Change card details");
		d.tap("Edit");
		d.waitText("Edit card");
		assertTrue(d.texts().contains("Pete Smith"));    // the card's details, filled in
		assertTrue(d.texts().contains("4111111111111111"));
		d.type("CardHolder", "Peter Smith");
		d.tap("Next");
		d.waitText("Edit card: billing address");
		d.tap("OK");
		assertEquals("Your card details have been changed.", d.waitPopup("changed"));
		d.tapPopup();
		d.waitText("Change card details");                // the list, asked for again
		d.tap("Edit");
		// Seeing the new name here shows the change was kept, not just typed.
		d.waitText("Peter Smith");
	}
}
