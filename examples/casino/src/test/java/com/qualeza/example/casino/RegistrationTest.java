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
		assertEquals("44", d.texts().get(2));            // the prefix of the country chosen
		d.select("Country", "Malta");
		assertEquals("356", d.texts().get(2));
		d.type("RegPhoneSuffix", "");
		d.tap("OK");
		d.waitPopup("Please enter a mobile phone");    // the form's own check
		d.tapPopup();
		d.type("RegPhoneSuffix", "21234567");
		d.tap("OK");
		d.waitText("Register: login");
		d.type("RegUsername", "alice");
		d.type("RegPasscode", "1234");
		d.type("ConfirmPass", "1234");
		d.tap("OK");
		d.waitText("Register: you");
		d.type("RegFirstName", "Alice");
		d.type("RegLastName", "Smith");
		d.type("RegBirthDay", "2");
		d.type("RegBirthMonth", "3");
		d.type("RegBirthYear", "1980");
		d.type("RegPostcode", "AB1 2CD");
		d.type("RegBuilding", "1");
		d.tap("OK");
		d.waitText("Register: address");
		d.select("RegAddress", "Example Road");
		d.select("RegBuilding", "1");
		d.pass(1000);
		d.screenshot("registration_address");
		d.tap("OK");
		d.waitPopup("Your account alice has been created");
		d.tapPopup();
		d.pass(100);
		assertTrue(d.top() instanceof CasinoMenu);
		assertTrue(d.log.contains("finish FormActivity FORM 12 result 127 to request 6716"));
	}
}
