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
public class DepositTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void scratchCardDepositIsDeclined() throws Exception {
		gateway.register("dave", "5555");
		gateway.server.issueVoucher("1234567812345678", 1000);
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("dave", "5555");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Scratch card");
		d.waitText("Scratch card");
		d.type("ScratchCode", "12345678");
		d.tap("OK");
		assertEquals("The scratch code must have 16 digits", d.waitPopup("16 digits"));
		d.tapPopup();
		d.type("ScratchCode", "1234567812345678");
		d.tap("OK");
		String declined = d.waitPopup("declined");
		d.pass(500);
		d.screenshot("deposit_declined");
		assertTrue(declined, declined.matches("Your payment of .*10\\.00 was declined\\."));
	}
}
