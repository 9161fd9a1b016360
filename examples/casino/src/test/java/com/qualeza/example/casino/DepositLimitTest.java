/*
 * Covers the responsible gambling screen. The first test checks the More Info link, then sets a
 * weekly deposit limit after login: a value with three decimals is refused and 50 is accepted. The
 * second test switches to brand 3 and checks that More Info starts nothing and leaves the screen
 * as it was.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.qualeza.common.QualeZaApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DepositLimitTest {

	@Rule
	public Gateway gateway = new Gateway();

	@Test
	public void depositLimitAndMoreInfo() throws Exception {
		gateway.register("hank", "2468");
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Help");
		d.tap("Responsible Gambling");
		d.tap("More Info");
		// The driver records an intent without a component as leaving the app, so one entry means
		// one page opened outside it.
		assertEquals(1, d.external.size());              // the brand's page, in the browser
		d.tap("Set Deposits Limit");
		d.login("hank", "2468");                         // NEXT=GamblingLimits
		d.waitText("Deposits limit");
		assertTrue(d.texts().contains("No limits"));
		d.select("GamblingCombo", "Weekly limit");
		d.type("GambLimits", "12.345");                  // three decimals: refused, and said so
		d.tap("OK");
		assertEquals("Invalid value for gambling limits", d.waitPopup("Invalid"));
		d.tapPopup();
		d.type("GambLimits", "50");
		d.tap("OK");
		String set = d.waitPopup("deposit limit");
		assertTrue(set, set.matches("Your deposit limit is now .50\\.00\\."));
		d.tapPopup();
		assertTrue(d.top() instanceof CasinoMenu);
	}

	@Test
	public void moreInfoOfABrandWithoutAPageOpensNothing() throws Exception {
		// Set before start(), so no activity exists yet when the brand changes.
		QualeZaApplication.INDEX_PORTING_BRAND = 3;                          // the app set brand 0 as it was made
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);  // as Android: no handler, no start
		CasinoDriver d = new CasinoDriver();
		d.start();
		d.tap("Help");
		d.tap("Responsible Gambling");
		d.tap("More Info");
		// Nothing started outside the app, and the screen still shows its own buttons.
		assertTrue(d.external.isEmpty());
		assertTrue(d.texts().contains("Set Deposits Limit"));
	}
}
