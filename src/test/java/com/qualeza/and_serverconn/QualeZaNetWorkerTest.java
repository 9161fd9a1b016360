/*
 * Runs the application's networker in Robolectric against a local GatewayServer and records every
 * listener callback in a queue that the tests read in order. setUp starts the gateway on a free
 * port, sets the qualeza.server_url property to its URL before createNetworker is called, installs
 * a proxy listener and then starts the networker thread. tearDown stops that thread, waits for it
 * and shuts the gateway down. Each test sends a request and takes the next callback with next(),
 * so its assertions rely on callbacks arriving in the order the requests were sent.
 */
package com.qualeza.and_serverconn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import casinogateway.GatewayServer;
import com.qualeza.common.QualeZaApplication;

import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The networker, created as the application creates it, against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QualeZaNetWorkerTest.App.class)
public class QualeZaNetWorkerTest {

	public static class App extends QualeZaApplication {
		@Override
		protected void setApplicationInfo() {
			GAME_NAME = "Skater";
			VERSION = "1.0";
		}
	}

	private GatewayServer gateway;
	private QualeZaNetWorker net;
	/** Each callback as {method name, args...}. */
	private final LinkedBlockingQueue<Object[]> answers = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server bind any free port; getUrl then reports the port actually bound.
		gateway = new GatewayServer(0);
		gateway.start();
		System.setProperty("qualeza.server_url", gateway.getUrl());
		QualeZaApplication app = (QualeZaApplication) RuntimeEnvironment.getApplication();
		app.createNetworker();
		net = app.getNetworker();
		// The proxy turns each listener call into {method name, args...}, and the blocking queue
		// lets the test thread wait for entries added from another thread.
		net.setQualeZaFormListener((QualeZaFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {QualeZaFormListener.class}, (p, m, args) -> {
					Object[] a = new Object[args.length + 1];
					a[0] = m.getName();
					System.arraycopy(args, 0, a, 1, args.length);
					answers.add(a);
					return null;
				}));
		// The listener is installed before start, so the running networker's callbacks go to the
		// queue from the first request on.
		net.start();
	}

	@After
	public void tearDown() throws Exception {
		// Joining makes sure the networker thread has ended before the gateway stops and the next
		// test sets up.
		net.stop_thread();
		net.join();
		// The gateway is null when a test has already stopped it.
		if (gateway != null)
			gateway.stop();
		System.clearProperty("qualeza.server_url");
	}

	private Object[] next(String callback) throws InterruptedException {
		// This waits up to 20 seconds; on a timeout poll gives null and the test fails here.
		Object[] a = answers.poll(20, TimeUnit.SECONDS);
		assertEquals(callback, a[0]);
		return a;
	}

	private void registerAndLogIn() throws InterruptedException {
		QualeZaNetWorker.RegistrationInfo r = new QualeZaNetWorker.RegistrationInfo();
		// Step 2 at the gateway checks the login and personal fields together. The birth date must
		// make the player 18 or over, and "AB1 2CD" is in the gateway's address book, so the
		// account is created with its address verified and card deposits are not sent to an
		// address check.
		String[][] fields = {{"Country", "Ireland"}, {"Phoneno", "353871234567"}, {"UserName", "skater1"},
				{"Password", "4321"}, {"FirstName", "Ann"}, {"LastName", "Lee"}, {"BirthDate", "1990-4-12"},
				{"ZipCode", "AB1 2CD"}, {"Premise", "2"}, {"Address", "Example Road"}, {"City", "Exampleton"}};
		for (String[] f : fields)
			r.setRegistrationField(f[0], f[1]);
		net.registerEx(r, (byte) 2);
		assertEquals(true, next("registrationResponse")[1]);
		net.loginEx("skater1", "4321");
		Object[] login = next("loginExResponse");
		assertEquals(true, login[1]);
		// login[4] holds the details returned at login, so FirstName shows the registered fields
		// came back.
		assertEquals("Ann", ((QualeZaNetWorker.RegistrationInfo) login[4]).getRegistrationField("FirstName"));
	}

	@Test
	public void loginAfterRegistrationOpensSession() throws Exception {
		registerAndLogIn();
		assertFalse(net.mSessionID.isEmpty());
		// the session is carried: the inbox holds the welcome message sent at registration
		net.sendInboxRequest((byte) 10, new Byte[] {1, 10});
		Object[] inbox = next("inboxRequestResponse");
		assertEquals(true, inbox[1]);
		// The list starts with its message count; the welcome message is the only one, so it
		// begins "1|".
		assertTrue(((String) ((Object[]) inbox[5])[0]).startsWith("1|"));
		// This is the page count: one message at 10 per page gives (1 + 9) / 10 = 1.
		assertEquals(1, inbox[6]);
	}

	@Test
	public void wrongPasscodeIsRefusedWithServerMessage() throws Exception {
		registerAndLogIn();
		// "9999" is not the passcode "4321" registered above, so the server refuses and its text
		// arrives as a[2].
		net.changePlayerPasscode(net.mAccountID, "9999", "1111");
		Object[] a = next("changePasscodeResponse");
		assertEquals(false, a[1]);
		assertEquals("The old passcode is wrong.", a[2]);
	}

	@Test
	public void cardDepositIsDeclinedUntilPaymentsApproved() throws Exception {
		registerAndLogIn();
		QualeZaNetWorker.RegistrationInfo card = new QualeZaNetWorker.RegistrationInfo();
		card.setRegistrationField("CardBrand", "Visa");
		card.setRegistrationField("CardHolder", "Ann Lee");
		// The number has 16 digits and passes the gateway's Luhn check.
		card.setRegistrationField("CardNumber", "4111111111111111");
		// The M-YYYY date is two years ahead, so the expiry check passes whenever the test runs.
		card.setRegistrationField("CardExpDate", "7-" + (LocalDate.now().getYear() + 2));
		net.registerNewCard(card);
		assertEquals(true, next("registerNewCardResponse")[1]);
		net.cardDetailsRequest((byte) 1);
		assertEquals("****1111", next("cardDetailsOperationResponse")[6]);

		// The gateway declines every deposit until payments are approved, so the balance stays at
		// 0.
		net.sendBankingCCDepositRequest(net.mLastProviderID, net.mLastCardDetailsIDs, "123", 2500);
		Object[] declined = next("bankingOperationResponse");
		assertEquals(false, declined[1]);
		assertTrue(((String) declined[2]).contains("declined"));
		assertEquals(0, net.mLastBKInfo.mCashCredit);

		gateway.setPaymentsApproved(true);
		// No deposit limit was set, so once payments are approved the same 2500 cents goes
		// straight into the cash balance.
		net.sendBankingCCDepositRequest(net.mLastProviderID, net.mLastCardDetailsIDs, "123", 2500);
		assertEquals(true, next("bankingOperationResponse")[1]);
		assertEquals(2500, net.mLastBKInfo.mCashCredit);
	}

	@Test
	public void unreachableServerAnswersFailure() throws Exception {
		gateway.stop();
		// Setting the field to null keeps tearDown from stopping the gateway a second time.
		gateway = null;
		net.getCoutriesList();
		Object[] a = next("countriesListResponse");
		assertEquals(false, a[1]);
		assertTrue(((String) a[2]).startsWith("Connection failed"));
	}
}
