/*
 * Runs the registration wizard from Banking: the terms question, then the phone step, where
 * picking a country changes the dialling prefix and an empty number is refused. The account is
 * then registered, and afterwards the menu is back on top. The driver's log must show the
 * registration form finishing with its result for the menu's request.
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
public class RegistrationTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void registrationWizardWithCountryList() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.tap("Register");
		d.waitPopup("Do you agree with our usage terms?");
		d.tap("Yes");
		d.waitPopup("Please create an account");
		d.tapPopup();
		// Entry 2 of the texts is the prefix field: 44 for the country chosen at first, and 356
		// once Malta is picked.
		assertEquals("44", d.texts().get(2));            // the prefix of the country chosen
		d.select("Country", "Malta");
		assertEquals("356", d.texts().get(2));
		// An empty number is refused by the form itself, before anything goes to the gateway.
		d.type("RegPhoneSuffix", "");
		d.tap("OK");
		d.waitPopup("Please enter a mobile phone");    // the form's own check
		d.tapPopup();
		d.type("RegPhoneSuffix", "21234567");
		d.tap("OK");
		d.registerAs("alice", "1234");
		d.tapPopup();
		d.pass(100);
		assertTrue(d.top() instanceof CasinoMenu);
		assertTrue(d.log.contains("finish FormActivity FORM 12 result 127 to request 6716"));
	}
}
