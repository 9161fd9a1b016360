/*
 * Drives three deposit methods (scratch card, phone bill and voucher) through the menu against the
 * per-test gateway, each ending in a declined payment. Each test registers an account over HTTP
 * first, may issue a voucher on the server, then starts a fresh driver and logs in through the
 * Banking entry. Error popups are checked and dismissed with tapPopup before the next input, since
 * the form stays open behind them.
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
public class DepositTest {

	/**
	 * Starts a gateway server for each test and points the client at it through a system property,
	 * so accounts and vouchers never leak between tests.
	 */
	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void scratchCardDepositIsDeclined() throws Exception {
		gateway.register("dave", "5555");
		// The value is in hundredths: 1000 becomes the 10.00 that the declined message quotes.
		gateway.server.issueVoucher("1234567812345678", 1000);
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("dave", "5555");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Scratch card");
		d.waitText("Scratch card");
		// Eight digits, half a card code, so the form rejects it before anything reaches the
		// gateway.
		d.type("ScratchCode", "12345678");
		d.tap("OK");
		assertEquals("The scratch code must have 16 digits", d.waitPopup("16 digits"));
		d.tapPopup();
		d.type("ScratchCode", "1234567812345678");
		d.tap("OK");
		String declined = d.waitPopup("declined");
		// Lets time pass before the screenshot is taken.
		d.pass(500);
		d.screenshot("deposit_declined");
		// The pattern leaves open whatever comes before 10.00, so only the amount and the wording
		// are pinned.
		assertTrue(declined, declined.matches("Your payment of .*10\\.00 was declined\\."));
	}

	@Test
	public void phoneBillDepositIsDeclined() throws Exception {
		gateway.register("mona", "1010");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("mona", "1010");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Pay by phone bill");
		d.waitText("Phone Invoice");
		d.tap("2. Deposit Ł10.00");                     // the amounts the login answer gave
		assertEquals("Your payment of Ł10.00 was declined.", d.waitPopup("declined"));
	}

	@Test
	public void voucherDepositWithShopLocator() throws Exception {
		gateway.register("nick", "2020");
		// A 19-digit voucher worth 1000 hundredths, which the Deposit step below quotes as 10.00.
		gateway.server.issueVoucher("1234567890123456789", 1000);
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("nick", "2020");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Cash deposit \\ Ukash");
		d.waitText("Ukash voucher");
		d.tap("Find a shop");
		d.waitText("Find a Ukash shop");
		d.tap("OK");
		d.waitText("Ukash shops");
		// Entry 0 of the texts is taken to be the heading, so entry 1 is the first shop, whose
		// first line is its address.
		assertTrue(d.texts().get(1).startsWith("Corner Shop, 4 High Street, Exampleton\n"));   // '|' made new lines
		d.screenshot("ukash_shops");
		d.tap("Back");
		d.waitText("Ukash voucher");
		d.type("VoucherNumber", "1234567890123456789");
		// The value is emptied so the form's own value check fires first; it must be dismissed
		// before retrying with 10.
		d.type("VoucherValue", "");
		d.tap("Deposit");
		assertEquals("Please insert a valid voucher value", d.waitPopup("voucher value"));
		d.tapPopup();
		d.type("VoucherValue", "10");
		d.tap("Deposit");
		assertEquals("Your payment of Ł10.00 was declined.", d.waitPopup("declined"));
	}
}
