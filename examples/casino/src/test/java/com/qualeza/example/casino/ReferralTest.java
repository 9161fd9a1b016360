/*
 * Checks the install-referrer path end to end: a broadcast hands the affiliate id to the app,
 * registration sends it to the gateway, and the conversion server records the open and the
 * registration. A local conversion server runs for each test; its address goes in a system
 * property, and the earlier value is put back afterwards. The static affiliate id is cleared after
 * each test so that it does not carry over.
 */
package com.qualeza.example.casino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qualeza.common.QualeZaApplication;

import conversionlog.ConversionServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * An install from a referral: the install-referrer broadcast (CustomReferrerReceiver, declared in the
 * host's manifest) leaves the affiliate id that registration then sends; the conversion analytics
 * (GetJar, enabled by the host) record the menu's start (OPEN) and the registration (CONVERSION).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReferralTest {

	@Rule
	public Gateway gateway = new Gateway();

	/**
	 * Started fresh for each test on a free port, the same way as the gateway.
	 */
	ConversionServer conversions;
	/**
	 * The property's value before the test, as returned by setProperty, or null if it was unset;
	 * stopConversions uses it to restore the property.
	 */
	String conversionUrl;

	@Before
	public void startConversions() throws Exception {
		conversions = new ConversionServer(0);
		conversionUrl = System.setProperty("getjar.conversion_url", conversions.getUrl());
	}

	@After
	public void stopConversions() {
		conversions.stop();
		// A null earlier value means the property was unset, so it is cleared instead of being set
		// to null, which setProperty would refuse.
		if (conversionUrl == null)
			System.clearProperty("getjar.conversion_url");
		else
			System.setProperty("getjar.conversion_url", conversionUrl);
		QualeZaApplication.sAffiliateID = null;    // static: other tests register without one
	}

	@Test
	public void referredInstallRegistersWithItsAffiliateAndIsCounted() throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=4711&utm_medium=banner&utm_campaign=spring"));
		// Running the main looper lets the receiver handle the broadcast before the app starts.
		shadowOf(Looper.getMainLooper()).idle();

		CasinoDriver d = new CasinoDriver();
		d.start();
		Map<String, String> open = conversions.awaitEvent("open", 5000);
		assertNotNull(open);
		assertEquals("casino-example", open.get("build_key"));
		// The first start of the app counts as launch 1.
		assertEquals("1", open.get("launch_number"));

		d.tap("Banking");
		d.tap("Register");
		d.waitPopup("Do you agree with our usage terms?");
		d.tap("Yes");
		d.waitPopup("Please create an account");
		d.tapPopup();
		d.type("RegPhoneSuffix", "21234567");
		d.tap("OK");
		d.registerAs("alice", "1234");
		d.screenshot("referral_registered");

		// The affiliate id is the referrer's utm_source value, 4711.
		assertEquals("4711", gateway.server.getRegistrationField("alice", "AffiliateID"));
		Map<String, String> conversion = conversions.awaitEvent("conversion", 5000);
		assertNotNull(conversion);
		// The registration event must carry the same user id as the open event, so both are
		// counted for one install.
		assertEquals(open.get("user_id"), conversion.get("user_id"));
	}

	@Test
	public void referrerWithABrokenEscapeIsDropped() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3D4711%26utm_medium%3Dbanner%26utm_campaign%3Dspring%2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("qualeZaAfill", Context.MODE_PRIVATE)
				.getString("afill", null));
	}
}
