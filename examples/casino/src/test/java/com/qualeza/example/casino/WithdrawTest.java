/*
 * Covers the withdrawal flows against the gateway: a cheque withdrawal and its reversal after a
 * paid deposit, and a bank transfer and a card withdrawal on accounts with no cash. Amounts on the
 * server are in hundredths; the app shows them with two decimals. Server-side changes such as
 * approving payments or paying out a withdrawal are made while the app is at the matching step, so
 * they take effect on its next request.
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
public class WithdrawTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void chequeWithdrawalThenReverseIt() throws Exception {
		gateway.register("liam", "2718");
		// Without this the scratch card deposit is declined, as in the deposit tests, and there
		// would be no cash to withdraw.
		gateway.server.setPaymentsApproved(true);        // this test's own deposit is paid
		// 5005 hundredths, which the withdraw page shows as 50.05.
		gateway.server.issueVoucher("5555666677778888", 5005);
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("liam", "2718");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Scratch card");
		d.type("ScratchCode", "5555666677778888");
		d.tap("OK");
		d.waitPopup("was successful");
		d.tapPopup();
		d.waitText("Scratch card");                       // back in the deposit menu
		d.tap("Back");

		d.tap("Withdraw");
		d.tap("Cheque");
		d.waitText("Withdraw");
		d.waitText("Ł50.05");                             // cashable: 5005 hundredths
		d.waitText("Ł0.00");                              // bonus
		d.type("AmountWithdraw", "20");
		d.tap("OK");
		d.waitText("Cheque: your address");
		d.tap("OK");
		d.waitPopup("Do you want to withdraw");
		d.tap("Yes");
		String pending = d.waitPopup("pending");
		// The pattern leaves open the character before 20.00 and what follows it up to "is
		// pending".
		assertTrue(pending, pending.matches("Your withdrawal of .20\\.00 .* is pending\\."));
		d.tapPopup();
		d.waitText("Cheque");                             // back in the withdraw menu
		d.tap("Cheque");                                  // a second one, paid out before it is reversed
		d.type("AmountWithdraw", "10");
		d.tap("OK");
		d.waitText("Cheque: your address");
		d.tap("OK");
		d.tap("Yes");
		d.waitPopup("pending");
		d.tapPopup();
		d.waitText("Cheque");
		d.tap("Back");
		d.tap("Reverse withdrawals");
		d.waitText("Pending withdrawals");
		// Paid out while the list is shown: the 1000-hundredth, 10.00 withdrawal is then beyond
		// reversal, although the list still offers it.
		gateway.server.payOutWithdrawal("liam", 1000);
		d.tap("Ł10.00 by cheque");
		d.waitPopup("Do you want to reverse this withdrawal");
		d.tap("Yes");
		// The refusal leaves the list usable; the 20.00 withdrawal is reversed next.
		assertEquals("This withdrawal can no longer be reversed.", d.waitPopup("no longer"));
		d.tapPopup();
		d.tap("Ł20.00 by cheque");                        // the list stays, and its other entry still works
		d.waitPopup("Do you want to reverse this withdrawal");
		d.tap("Yes");
		assertEquals("Your withdrawal of Ł20.00 was reversed.", d.waitPopup("reversed"));
	}

	@Test
	public void bankTransferIsAnsweredByTheGateway() throws Exception {
		gateway.register("quin", "5050");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("quin", "5050");
		d.waitText("Withdraw");
		d.tap("Withdraw");
		d.tap("Bank transfer");
		d.waitText("Bank transfer");
		d.type("AmountWithdraw", "15");
		d.type("BankName", "Example Bank");
		// The IBAN row is the only bank-detail field filled besides the bank name.
		d.type("IBAN", "GB29NWBK60161331926819");     // banking UI flags 0: the IBAN row only
		d.tap("OK");
		d.waitText("Bank transfer: your address");
		d.tap("OK");
		// The question shows the amount as typed, 15, without decimals.
		assertEquals("Do you want to withdraw Ł15?", d.waitPopup("withdraw"));
		d.tap("Yes");
		// the bank details pass; this account has no cash yet
		assertEquals("You can withdraw at most Ł0.00.", d.waitPopup("withdraw at most"));
	}

	@Test
	public void cardWithdrawalBeyondTheBalanceIsRefused() throws Exception {
		gateway.register("rosa", "6060");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("rosa", "6060");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("Debit card");
		d.waitText("Deposit: Debit card");
		// A card is registered first so the card withdrawal has a card to go to; its last four
		// digits, 0004, show masked.
		d.registerCard("Rosa Smith", "5500000000000004");
		d.waitText("****0004");
		d.tap("Back");
		d.waitText("Scratch card");
		d.tap("Back");
		d.tap("Withdraw");
		d.tap("Credit\\Debit card");
		d.waitText("Withdraw to card");
		assertTrue(d.texts().contains("****0004"));
		d.type("AmountWithdraw", "5");
		d.tap("OK");
		d.waitPopup("Do you want to withdraw");
		d.tap("Yes");
		// The card deposit only registered the card, so this account has no cash and any amount
		// above 0.00 is refused.
		assertEquals("You can withdraw at most Ł0.00.", d.waitPopup("at most"));
	}
}
