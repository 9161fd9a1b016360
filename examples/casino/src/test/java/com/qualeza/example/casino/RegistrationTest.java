package com.qualeza.example.casino;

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
	public void registrationWizard() throws Exception {
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.pass(500);
		d.screenshot("reg_login");
		d.tap("Register");
		d.pass(2000);
		d.screenshot("reg_0");
	}
}
