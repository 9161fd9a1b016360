/*
 * Opens PayPal from the deposit menu after a login, which hands exactly one web banking address to
 * the driver's external list instead of opening a screen. Afterwards the session is gone: Banking
 * shows the login form again.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualeza.common.QualeZaApplication;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebBankingTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void payPalOpensTheWebBankingPageAndLogsOut() throws Exception {
		gateway.register("wendy", "8080");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Banking");
		d.login("wendy", "8080");
		d.waitText("Deposit");
		d.tap("Deposit");
		d.tap("PayPal");
		assertEquals(1, d.external.size());
		String url = d.external.get(0);
		// The address is built from the app's porting web host and the banking page's path, and
		// its query carries service 5 and a session id.
		assertTrue(url, url.startsWith("https://" + QualeZaApplication.portingWWWPage + "/games/banking/index.php?"));
		assertTrue(url, url.contains("&serviceID=5&SID="));
		d.tap("Banking");                                // logged out: the login form again
		d.waitText("Login");
	}
}
