/*
 * Opens Change Passcode from Options, which asks for a login first. A mismatched confirmation is
 * refused with a popup. A matching one, confirmed with Yes, ends on CasinoMenu with the success
 * popup.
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
public class ChangePasscodeTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void changePasscodeAfterLogin() throws Exception {
		gateway.register("carol", "1111");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Options");
		d.tap("Change Passcode");
		d.login("carol", "1111");                       // NEXT=ChangePasscode
		d.waitText("Change Passcode");
		d.type("OldPass", "1111");
		d.type("NewPass", "2222");
		// 2233 differs from the new passcode 2222 on purpose, to raise the mismatch popup.
		d.type("ConfirmPass", "2233");
		d.tap("OK");
		assertEquals("The passcodes do not match", d.waitPopup("match"));
		d.tapPopup();
		d.type("ConfirmPass", "2222");
		d.tap("OK");
		d.waitPopup("Are you sure you want to change the passcode?");
		d.pass(500);
		d.screenshot("change_passcode_confirm");
		d.tap("Yes");
		assertEquals("Your passcode has been changed.", d.waitPopup("changed"));   // shown by the menu
		assertTrue(d.top() instanceof CasinoMenu);
	}
}
