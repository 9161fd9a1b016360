/*
 * Stand-in for the casino game's server (the gateway at QualeZaNetWorker.mServerUrl) and the
 * payment (billing) service behind it. It answers every request QualeZaNetWorker sends from its own
 * in-memory state: accounts (registered in steps, logged in by session), passcodes, cards, deposit
 * limits, inbox messages with pages, pending withdrawals, countries, the games list, voucher shops.
 * Deposits are declined by the billing service unless setPaymentsApproved(true) was called.
 * Protocol: see QualeZaNetWorker (POST form fields in, key=value lines with URL-encoded values out).
 * Runs on 127.0.0.1, on the given port or a free one (0); main() runs it alone and prints its URL.
 */
package casinogateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GatewayServer {

	static final int SESSION_ERROR = 10;   // the client returns to the menu / logs out
	static final int REFUSED = 1;
	static final int RESULT_ADDRESS_CHECK = 120;
	static final int RG_ACCEPTED = 110, RG_PENDING = 111;

	static final String CREDIT_BRANDS = "Visa,MasterCard";
	static final String DEBIT_BRANDS  = "Visa Debit,Maestro/Switch,Solo";

	static class Card {
		String id, brand, number, holder, expDate, issueNo;  // expDate as MMYY
		boolean credit;
	}

	static class Message {
		String id, date, title, subtitle, content;
		boolean read, liked, shared;
	}

	static class Withdrawal {
		String id, details;
		int amount;
	}

	static class Account {
		String id, userName, password, email;
		final Map<String, String> reg = new HashMap<>();
		int cash, bonus;                        // cents
		int rgMax = -1, rgDays = 1;             // -1: no limit
		boolean addressVerified;
		final List<Card> cards = new ArrayList<>();
		final List<Message> inbox = new ArrayList<>();        // oldest first
		final List<Withdrawal> pending = new ArrayList<>();
		final List<int[]> deposits = new ArrayList<>();        // {epochDay, cents}
		final List<String> referred = new ArrayList<>();
	}

	private final Map<String, Account> accounts = new LinkedHashMap<>();   // by user name
	private final Map<String, Account> sessions = new HashMap<>();
	private final Map<String, String> countries = new LinkedHashMap<>();   // name -> phone prefix
	private final Map<String, String[]> addressBook = new HashMap<>();      // postcode -> country, region, city, "street&bldg&bldg"...
	private final Map<String, String> games = new LinkedHashMap<>();       // id -> name
	private final List<String[]> shops = new ArrayList<>();                 // {name, street, city}
	private final Map<String, Integer> vouchers = new HashMap<>();          // scratch / cash voucher code -> cents
	private final List<String> callRequests = new ArrayList<>();
	private boolean paymentsApproved;
	private String latestVersion;                                           // null: the client's own version
	private int nextId = 1000;

	private final HttpServer server;

	public GatewayServer(int port) throws IOException {
		countries.put("United Kingdom", "44");
		countries.put("Ireland", "353");
		countries.put("Malta", "356");
		countries.put("South Africa", "27");
		addressBook.put("AB1 2CD", new String[] {"United Kingdom", "Northshire", "Exampleton",
				"Example Road&1&2&3", "Sample Street&5&7"});
		addressBook.put("XY9 8ZW", new String[] {"United Kingdom", "Southshire", "Testbury", "Mill Lane&12"});
		games.put("2001", "Blackjack");
		games.put("2002", "Roulette");
		games.put("2003", "Video Poker");
		shops.add(new String[] {"Corner Shop", "4 High Street", "Exampleton"});
		shops.add(new String[] {"Station Kiosk", "1 Station Road", "Exampleton"});
		shops.add(new String[] {"Post Office", "9 Market Square", "Testbury"});

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/gateway", this::handle);
		server.createContext("/social", this::handlePage);
		server.createContext("/games/", this::handlePage);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gateway";
	}

	/** What the billing service answers to deposits (false, the default: declined). */
	public synchronized void setPaymentsApproved(boolean approved) {
		paymentsApproved = approved;
	}

	/** The game version the server offers; a client with another version is sent to update. */
	public synchronized void setLatestVersion(String version) {
		latestVersion = version;
	}

	/** Puts a message in a player's inbox. */
	public synchronized void sendMessage(String userName, String title, String subtitle, String content) {
		Message m = new Message();
		m.id = "M" + (++nextId);
		m.date = LocalDate.now().toString();
		m.title = title;
		m.subtitle = subtitle;
		m.content = content;
		accounts.get(userName).inbox.add(m);
	}

	/** A field the account was registered with (e.g. AffiliateID), or null. */
	public synchronized String getRegistrationField(String userName, String key) {
		Account acc = accounts.get(userName);
		return acc == null ? null : acc.reg.get(key);
	}

	/** Pays out a player's pending withdrawal of the given cents: it can no longer be reversed. */
	public synchronized void payOutWithdrawal(String userName, int cents) {
		accounts.get(userName).pending.removeIf(w -> w.amount == cents);
	}

	/** Issues a scratch card or cash voucher worth the given cents. */
	public synchronized void issueVoucher(String code, int cents) {
		vouchers.put(code, cents);
	}

	public static void main(String[] args) throws IOException {
		GatewayServer g = new GatewayServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		g.start();
		System.out.println(g.getUrl());
	}

	// ---- HTTP ----

	private static Map<String, String> parse(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null)
			return m;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void reply(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			reply(ex, 405, "text/plain", "POST only");
			return;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try (InputStream is = ex.getRequestBody()) {
			is.transferTo(buf);
		}
		Map<String, String> req = parse(buf.toString(StandardCharsets.UTF_8));
		Map<String, String> ans = new LinkedHashMap<>();
		synchronized (this) {
			operation(req, ans);
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : ans.entrySet())
			sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('\n');
		reply(ex, 200, "text/plain", sb.toString());
	}

	/** The pages the client opens in a browser or web form: /social (code 141) and /games/&lt;id&gt;. */
	private void handlePage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String text;
		synchronized (this) {
			text = path.startsWith("/games/") ? games.get(path.substring(7)) : "Social action "
					+ parse(ex.getRequestURI().getRawQuery()).get("action") + " done";
		}
		if (text == null)
			reply(ex, 404, "text/html", "<html><body><p>No such game</p></body></html>");
		else
			reply(ex, 200, "text/html", "<html><body><p>" + text + "</p></body></html>");
	}

	// ---- operations ----

	private static void answer(Map<String, String> ans, boolean ok, int code, String msg) {
		ans.put("ok", ok ? "1" : "0");
		ans.put("code", Integer.toString(code));
		if (msg != null)
			ans.put("msg", msg);
	}

	private static String money(int cents) {
		return "{curr}" + cents / 100 + "." + (cents % 100 < 10 ? "0" : "") + cents % 100;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static String get(Map<String, String> m, String key) {
		String s = m.get(key);
		return s == null ? "" : s.trim();
	}

	private void operation(Map<String, String> r, Map<String, String> a) {
		String op = get(r, "op");
		switch (op) {
			case "loginEx":        login(r, a); return;
			case "registerEx":     register(r, a); return;
			case "registerLite":   registerLite(r, a); return;
			case "countries": {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : countries.entrySet())
					sb.append(sb.length() > 0 ? ";" : "").append(e.getKey()).append(',').append(e.getValue());
				answer(a, true, 0, null);
				a.put("countries", sb.toString());
				return;
			}
		}
		Account acc = sessions.get(get(r, "sid"));
		if (acc == null) {
			answer(a, false, SESSION_ERROR, "Your session has expired. Please log in again.");
			return;
		}
		switch (op) {
			case "changePlayerPasscode": changePasscode(acc, r, a); break;
			case "scratchCardDeposit":
			case "ukashDeposit":
			case "ccDeposit":
			case "phoneBillDeposit":     deposit(acc, op, r, a); break;
			case "ccWithdraw":
			case "chequeWithdraw":
			case "bankWithdraw":         withdraw(acc, op, r, a); break;
			case "reverseWithdraw":      reverseWithdraw(acc, r, a); break;
			case "pendingWithdrawals": {
				if (acc.pending.isEmpty()) {
					answer(a, false, REFUSED, "You have no pending withdrawals.");
					break;
				}
				StringBuilder ids = new StringBuilder(), details = new StringBuilder();
				for (Withdrawal w : acc.pending) {
					ids.append(ids.length() > 0 ? "," : "").append(w.id);
					details.append(details.length() > 0 ? "," : "").append(w.details);
				}
				answer(a, true, 0, null);
				a.put("ids", ids.toString());
				a.put("details", details.toString());
				break;
			}
			case "cardBrands":
				answer(a, true, 0, null);
				a.put("brands", toInt(get(r, "type")) == 2 ? DEBIT_BRANDS : CREDIT_BRANDS);
				break;
			case "cardDetails":     cardDetails(acc, r, a); break;
			case "registerNewCard": registerCard(acc, r, a); break;
			case "editRegistrationInfo": editRegistration(acc, r, a); break;
			case "setLimits":       setLimits(acc, r, a); break;
			case "inbox":           inbox(acc, r, a); break;
			case "social":          social(acc, r, a); break;
			case "referFriend":     refer(acc, r, a); break;
			case "locateUkashShop": locateShop(r, a); break;
			case "support":
				callRequests.add(acc.id);
				answer(a, true, 0, "Thank you. We will call you shortly on " + acc.reg.get("Phoneno") + ".");
				break;
			case "games": {
				StringBuilder names = new StringBuilder(), links = new StringBuilder();
				for (Map.Entry<String, String> e : games.entrySet()) {
					if (e.getKey().equals(get(r, "gameId")))
						continue;
					names.append(names.length() > 0 ? "," : "").append(e.getValue());
					links.append(links.length() > 0 ? "," : "").append(getUrl().replace("/gateway", "/games/"))
					     .append(e.getKey()).append("?acc=").append(acc.id);
				}
				answer(a, true, 0, null);
				a.put("names", names.toString());
				a.put("links", links.toString());
				break;
			}
			default:
				answer(a, false, REFUSED, "Unknown operation " + op);
		}
	}

	private void putBalance(Account acc, Map<String, String> a) {
		a.put("cash", Integer.toString(acc.cash));
		a.put("bonus", Integer.toString(acc.bonus));
	}

	private void login(Map<String, String> r, Map<String, String> a) {
		Account acc = accounts.get(get(r, "user"));
		if (acc == null || !acc.password.equals(get(r, "pass"))) {
			answer(a, false, REFUSED, "Wrong user name or passcode.");
			return;
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.values().remove(acc);          // one session per account
		sessions.put(sid, acc);
		String clientVersion = get(r, "client").replaceAll(".*/", "");
		String version = latestVersion == null ? clientVersion : latestVersion;
		int unread = 0;
		for (Message m : acc.inbox)
			if (!m.read)
				unread++;
		answer(a, true, 0, null);
		a.put("sid", sid);
		a.put("account", acc.id);
		for (Map.Entry<String, String> e : acc.reg.entrySet())
			if (!e.getKey().equals("Password"))
				a.put("reg." + e.getKey(), e.getValue());
		a.put("loginMessage", "Welcome back, " + acc.reg.get("FirstName") + "! Your balance is " + money(acc.cash) + ".");
		a.put("loginUrlMessage", "");
		a.put("rgMaxDeposit", Integer.toString(acc.rgMax));
		a.put("rgMaxDepositDays", Integer.toString(acc.rgDays));
		a.put("version", version);
		if (!version.equals(clientVersion))
			a.put("updateMessage", "Version " + version + " of the game is available. Please update.");
		a.put("billingAmounts", "500,1000,2000");
		// deposits: card 2, phone bill 4, cash 8, scratch 0x10; withdrawals: card 0x200, cheque 0x400,
		// bank 0x800; reverse withdrawals 0x20000
		a.put("bankingFlags", Integer.toString(0x2 | 0x4 | 0x8 | 0x10 | 0x20 | 0x40 | 0x200 | 0x400 | 0x800 | 0x20000));
		a.put("bankingFlagsUI", "0");
		a.put("currencyID", "101");
		a.put("gameSource", "0");
		a.put("newMessages", Integer.toString(unread));
		putBalance(acc, a);
	}

	private boolean isAdult(String birthDate) {
		try {
			String[] ymd = birthDate.split("-");
			LocalDate d = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
			return Period.between(d, LocalDate.now()).getYears() >= 18;
		} catch (Exception e) {
			return false;
		}
	}

	/** Personal details step (registration 1, edit 1): age check and the postcode's addresses. */
	private boolean personalStep(Map<String, String> r, Map<String, String> a) {
		if (get(r, "reg.FirstName").isEmpty() || get(r, "reg.LastName").isEmpty()) {
			answer(a, false, REFUSED, "Please enter your first and last name.");
			return false;
		}
		if (!isAdult(get(r, "reg.BirthDate"))) {
			answer(a, false, REFUSED, "You must be 18 or over to play.");
			return false;
		}
		String postCode = get(r, "reg.ZipCode").toUpperCase();
		String[] entry = addressBook.get(postCode);
		answer(a, true, 0, "Please enter your address.");
		a.put("postCode", postCode);
		if (entry != null) {
			a.put("country", entry[0]);
			a.put("region", entry[1]);
			a.put("city", entry[2]);
			a.put("address", entry[3].split("&")[0]);
			StringBuilder list = new StringBuilder();
			for (int i = 3; i < entry.length; i++) {
				StringBuilder line = new StringBuilder();
				for (String part : entry[i].split("&"))
					line.append(line.length() > 0 ? "&" : "").append(URLEncoder.encode(part, StandardCharsets.UTF_8));
				list.append(list.length() > 0 ? "," : "").append(line);
			}
			a.put("addressList", list.toString());
		}
		return true;
	}

	private void register(Map<String, String> r, Map<String, String> a) {
		int step = toInt(get(r, "step"));
		String phone = get(r, "reg.Phoneno");
		switch (step) {
			case 5:
				if (!countries.containsKey(get(r, "reg.Country"))) {
					answer(a, false, REFUSED, "Sorry, we do not accept players from this country.");
				} else if (!phone.matches("\\+?[0-9]{6,15}")) {
					answer(a, false, REFUSED, "Please enter a valid mobile phone number.");
				} else {
					answer(a, true, 0, "Phone number accepted.");
				}
				return;
			case 6:
				userStep(r, a);
				return;
			case 1:
				personalStep(r, a);
				return;
			case 2: {
				if (!userStep(r, a) || !personalStep(r, a))
					return;
				if (get(r, "reg.Address").isEmpty() || get(r, "reg.City").isEmpty()) {
					answer(a, false, REFUSED, "Please enter your address.");
					return;
				}
				Account acc = new Account();
				acc.id = Integer.toString(++nextId);
				acc.userName = get(r, "reg.UserName");
				acc.password = get(r, "reg.Password");
				for (Map.Entry<String, String> e : r.entrySet())
					if (e.getKey().startsWith("reg."))
						acc.reg.put(e.getKey().substring(4), e.getValue());
				acc.addressVerified = addressBook.containsKey(get(r, "reg.ZipCode").toUpperCase());
				accounts.put(acc.userName, acc);
				a.clear();
				answer(a, true, 0, "Your account " + acc.userName + " has been created. You can now log in.");
				sendMessage(acc.userName, "Welcome", "Your new account", "Thank you for registering, "
						+ acc.reg.get("FirstName") + ".");
				return;
			}
			default:
				answer(a, false, REFUSED, "Unknown registration step " + step);
		}
	}

	private boolean userStep(Map<String, String> r, Map<String, String> a) {
		String user = get(r, "reg.UserName");
		if (!user.matches("[A-Za-z0-9_.]{4,20}")) {
			answer(a, false, REFUSED, "The user name must have 4 to 20 letters or digits.");
		} else if (accounts.containsKey(user)) {
			answer(a, false, REFUSED, "The user name " + user + " is already taken.");
		} else if (get(r, "reg.Password").length() < 4) {
			answer(a, false, REFUSED, "The passcode must have at least 4 characters.");
		} else {
			answer(a, true, 0, "Login details accepted.");
			return true;
		}
		return false;
	}

	private void registerLite(Map<String, String> r, Map<String, String> a) {
		String user = get(r, "reg.UserName"), mail = get(r, "reg.Email");
		if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			answer(a, false, REFUSED, "Please enter a valid email address.");
			return;
		}
		Map<String, String> check = new HashMap<>(r);
		check.put("reg.Password", "0000");
		if (!userStep(check, a))
			return;
		Account acc = new Account();
		acc.id = Integer.toString(++nextId);
		acc.userName = user;
		acc.email = mail;
		acc.password = Integer.toString(1000 + (int) (Math.random() * 9000));
		acc.reg.put("UserName", user);
		acc.reg.put("Email", mail);
		accounts.put(user, acc);
		answer(a, true, 0, "Your account has been created. Your passcode is " + acc.password + ".");
		a.put("userName", user);
		a.put("email", mail);
	}

	private void editRegistration(Account acc, Map<String, String> r, Map<String, String> a) {
		int step = toInt(get(r, "step"));
		if (!personalStep(r, a))
			return;
		if (step == 3) {
			if (get(r, "reg.Address").isEmpty() || get(r, "reg.City").isEmpty()) {
				answer(a, false, REFUSED, "Please enter your address.");
				return;
			}
			for (String k : new String[] {"FirstName", "LastName", "BirthDate", "ZipCode", "Premise", "Address", "City", "State"})
				acc.reg.put(k, get(r, "reg." + k));
			acc.addressVerified = true;
			a.clear();
			answer(a, true, 0, "Your details have been confirmed.");
		}
	}

	private void changePasscode(Account acc, Map<String, String> r, Map<String, String> a) {
		if (!acc.id.equals(get(r, "account")) || !acc.password.equals(get(r, "old"))) {
			answer(a, false, REFUSED, "The old passcode is wrong.");
		} else if (get(r, "new").length() < 4) {
			answer(a, false, REFUSED, "The new passcode must have at least 4 characters.");
		} else {
			acc.password = get(r, "new");
			answer(a, true, 0, "Your passcode has been changed.");
		}
	}

	private Card card(Account acc, String id) {
		for (Card c : acc.cards)
			if (c.id.equals(id))
				return c;
		return null;
	}

	private void deposit(Account acc, String op, Map<String, String> r, Map<String, String> a) {
		int amount = toInt(get(r, "amount"));
		Integer voucher = null;
		if (op.equals("scratchCardDeposit")) {
			voucher = vouchers.get(get(r, "code"));
			amount = voucher == null ? 0 : voucher;
		} else if (op.equals("ukashDeposit")) {
			voucher = vouchers.get(get(r, "voucher"));
		}
		putBalance(acc, a);
		if ((op.equals("scratchCardDeposit") || op.equals("ukashDeposit")) && voucher == null) {
			answer(a, false, REFUSED, "The voucher code is not valid.");
			return;
		}
		if (op.equals("ukashDeposit") && amount != voucher) {
			answer(a, false, REFUSED, "The voucher value does not match.");
			return;
		}
		if (amount <= 0) {
			answer(a, false, REFUSED, "Please enter a valid amount.");
			return;
		}
		if (op.equals("ccDeposit")) {
			if (card(acc, get(r, "card")) == null) {
				answer(a, false, REFUSED, "The card is not registered with your account.");
				return;
			}
			if (!get(r, "cvv2").matches("[0-9]{3,4}")) {
				answer(a, false, REFUSED, "Please enter the card's security code.");
				return;
			}
			if (!acc.addressVerified) {
				answer(a, false, REFUSED, "We could not verify your address. Do you want to confirm it now?");
				a.put("result", Integer.toString(RESULT_ADDRESS_CHECK));
				return;
			}
		}
		if (acc.rgMax >= 0) {
			long today = LocalDate.now().toEpochDay();
			int sum = 0;
			for (int[] d : acc.deposits)
				if (d[0] > today - acc.rgDays)
					sum += d[1];
			if (sum + amount > acc.rgMax) {
				answer(a, false, REFUSED, "This deposit would exceed your deposit limit of " + money(acc.rgMax) + ".");
				return;
			}
		}
		if (!paymentsApproved) {
			answer(a, false, REFUSED, "Your payment of " + money(amount) + " was declined.");
			a.put("amount", Integer.toString(amount));
			return;
		}
		if (voucher != null)
			vouchers.remove(op.equals("ukashDeposit") ? get(r, "voucher") : get(r, "code"));
		acc.cash += amount;
		acc.deposits.add(new int[] {(int) LocalDate.now().toEpochDay(), amount});
		answer(a, true, 0, "Your deposit of " + money(amount) + " was successful. Your balance is " + money(acc.cash) + ".");
		a.put("amount", Integer.toString(amount));
		putBalance(acc, a);
	}

	private void withdraw(Account acc, String op, Map<String, String> r, Map<String, String> a) {
		int amount = toInt(get(r, "amount"));
		String to;
		putBalance(acc, a);
		if (op.equals("ccWithdraw")) {
			Card c = card(acc, get(r, "card"));
			if (c == null) {
				answer(a, false, REFUSED, "The card is not registered with your account.");
				return;
			}
			to = "to card " + c.number.substring(c.number.length() - 4);
		} else if (op.equals("chequeWithdraw")) {
			if (get(r, "reg.Address").isEmpty()) {
				answer(a, false, REFUSED, "Please enter the address to send the cheque to.");
				return;
			}
			to = "by cheque";
		} else {
			// The form asks for an IBAN, an account number with a sort code, or one with a swift code.
			boolean local = !get(r, "accountNo").isEmpty() && !(get(r, "sortCode").isEmpty() && get(r, "swift").isEmpty());
			boolean iban = !get(r, "iban").isEmpty();
			if (!local && !iban) {
				answer(a, false, REFUSED, "Please enter your bank account details.");
				return;
			}
			to = "to " + (get(r, "bank").isEmpty() ? "bank" : get(r, "bank"));
		}
		if (amount <= 0) {
			answer(a, false, REFUSED, "Please enter a valid amount.");
		} else if (amount > acc.cash) {
			answer(a, false, REFUSED, "You can withdraw at most " + money(acc.cash) + ".");
		} else {
			Withdrawal w = new Withdrawal();
			w.id = "W" + (++nextId);
			w.amount = amount;
			w.details = money(amount) + " " + to;
			acc.pending.add(w);
			acc.cash -= amount;
			answer(a, true, 0, "Your withdrawal of " + money(amount) + " " + to + " is pending.");
			a.put("amount", Integer.toString(amount));
			putBalance(acc, a);
		}
	}

	private void reverseWithdraw(Account acc, Map<String, String> r, Map<String, String> a) {
		for (Withdrawal w : acc.pending) {
			if (w.id.equals(get(r, "id"))) {
				acc.pending.remove(w);
				acc.cash += w.amount;
				answer(a, true, 0, "Your withdrawal of " + money(w.amount) + " was reversed.");
				a.put("amount", Integer.toString(w.amount));
				putBalance(acc, a);
				return;
			}
		}
		answer(a, false, REFUSED, "This withdrawal can no longer be reversed.");
	}

	private void cardDetails(Account acc, Map<String, String> r, Map<String, String> a) {
		int type = toInt(get(r, "type"));    // 1 credit, 2 debit, 4 all
		List<Card> list = new ArrayList<>();
		for (Card c : acc.cards)
			if (type == 4 || c.credit == (type == 1))
				list.add(c);
		String[] keys = {"ids", "masked", "numbers", "holders", "expDates", "issueNos", "brands"};
		StringBuilder[] v = new StringBuilder[keys.length];
		for (int i = 0; i < v.length; i++)
			v[i] = new StringBuilder();
		for (Card c : list) {
			String[] f = {c.id, "****" + c.number.substring(c.number.length() - 4), c.number, c.holder, c.expDate,
					c.issueNo, c.brand};
			for (int i = 0; i < f.length; i++)
				v[i].append(v[i].length() > 0 ? "," : "").append(f[i]);
		}
		answer(a, true, 0, null);
		a.put("count", Integer.toString(list.size()));
		a.put("provider", "1");
		for (int i = 0; i < keys.length; i++)
			a.put(keys[i], v[i].toString());
		a.put("allBrands", type == 2 ? DEBIT_BRANDS : type == 1 ? CREDIT_BRANDS : CREDIT_BRANDS + "," + DEBIT_BRANDS);
		putBalance(acc, a);
	}

	private static boolean luhn(String n) {
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			if (i % 2 == 1)
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private void registerCard(Account acc, Map<String, String> r, Map<String, String> a) {
		String brand = get(r, "reg.CardBrand"), number = get(r, "reg.CardNumber").replace(" ", "");
		boolean credit = (CREDIT_BRANDS + ",").contains(brand + ",");
		if (brand.isEmpty() || !credit && !(DEBIT_BRANDS + ",").contains(brand + ",")) {
			answer(a, false, REFUSED, "Please choose a card type.");
			return;
		}
		if (!number.matches("[0-9]{16,19}") || !luhn(number)) {
			answer(a, false, REFUSED, "The card number is not valid.");
			return;
		}
		String[] my = get(r, "reg.CardExpDate").split("-");     // M-YYYY
		int month = my.length == 2 ? toInt(my[0]) : -1, year = my.length == 2 ? toInt(my[1]) : -1;
		LocalDate now = LocalDate.now();
		if (month < 1 || month > 12 || year < now.getYear() || year == now.getYear() && month < now.getMonthValue()) {
			answer(a, false, REFUSED, "The card has expired.");
			return;
		}
		Card c = card(acc, get(r, "reg.CardID"));
		boolean update = c != null;
		if (!update) {
			c = new Card();
			c.id = "C" + (++nextId);
			acc.cards.add(c);
		}
		c.brand = brand;
		c.credit = credit;
		c.number = number;
		c.holder = get(r, "reg.CardHolder");
		c.issueNo = get(r, "reg.CardIssueNo");
		c.expDate = (month < 10 ? "0" : "") + month + String.valueOf(year).substring(2);
		answer(a, true, 0, update ? "Your card details have been changed." : "Your card has been registered.");
	}

	private void setLimits(Account acc, Map<String, String> r, Map<String, String> a) {
		int max = toInt(get(r, "max")), days = toInt(get(r, "days"));
		answer(a, true, 0, null);
		if (days < 1) {
			answer(a, false, REFUSED, "Please choose a valid period.");
		} else if (max >= 0 && (acc.rgMax < 0 || max <= acc.rgMax)) {
			acc.rgMax = max;
			acc.rgDays = days;
			a.put("rgResult", Integer.toString(RG_ACCEPTED));
			a.put("rgMessage", "Your deposit limit is now " + money(max) + ".");
		} else if (acc.rgMax < 0) {
			a.put("rgResult", Integer.toString(RG_ACCEPTED));
			a.put("rgMessage", "You have no deposit limit.");
		} else {
			// raising or removing a limit is not done at once
			a.put("rgResult", Integer.toString(RG_PENDING));
			a.put("rgMessage", "A higher limit can only be set by our support team after a cooling-off period.");
		}
	}

	private void inbox(Account acc, Map<String, String> r, Map<String, String> a) {
		int action = toInt(get(r, "action"));
		String[] params = get(r, "params").split(",");
		int unread = 0;
		for (Message m : acc.inbox)
			if (!m.read)
				unread++;
		if (action == 10) {
			int page = toInt(params[0]), per = params.length > 1 ? toInt(params[1]) : 10;
			if (per < 1)
				per = 10;
			int total = acc.inbox.size(), pages = (total + per - 1) / per;
			StringBuilder sb = new StringBuilder();
			int n = 0;
			for (int i = total - 1 - (page - 1) * per; i >= 0 && n < per && page >= 1; i--, n++) {  // newest first
				Message m = acc.inbox.get(i);
				sb.append('|').append(m.id).append('|').append(m.date).append('|').append(m.title).append('|')
				  .append(m.read ? 1 : 0);
			}
			answer(a, true, 0, null);
			a.put("list", n == 0 ? "" : n + sb.toString());
			a.put("pages", Integer.toString(pages));
			a.put("newMessages", Integer.toString(unread));
		} else if (action == 20) {
			for (Message m : acc.inbox) {
				if (m.id.equals(params[0])) {
					if (!m.read)
						unread--;
					m.read = true;
					answer(a, true, 0, null);
					a.put("date", m.date);
					a.put("title", m.title);
					a.put("subtitle", m.subtitle);
					a.put("content", m.content);
					a.put("like", m.liked ? "0" : "1");
					a.put("share", m.shared ? "0" : "1");
					a.put("newMessages", Integer.toString(unread));
					return;
				}
			}
			answer(a, false, REFUSED, "This message no longer exists.");
		} else {
			answer(a, false, REFUSED, "Unknown inbox action " + action);
		}
	}

	private void social(Account acc, Map<String, String> r, Map<String, String> a) {
		int action = toInt(get(r, "action"));          // 30 like, 50 share a message; 60 refer
		String param = get(r, "params");
		if (action == 30 || action == 50) {
			Message msg = null;
			for (Message m : acc.inbox)
				if (m.id.equals(param))
					msg = m;
			if (msg == null) {
				answer(a, false, REFUSED, "This message no longer exists.");
				return;
			}
			if (action == 30)
				msg.liked = true;
			else
				msg.shared = true;
		} else if (action != 60) {
			answer(a, false, REFUSED, "Unknown action " + action);
			return;
		}
		// 141: the client opens the social page in a web form
		answer(a, true, 141, "Please sign in on the next page to finish.");
		a.put("url", getUrl().replace("/gateway", "/social") + "?action=" + action + "&p="
				+ URLEncoder.encode(param, StandardCharsets.UTF_8) + "&acc=" + acc.id);
	}

	private void refer(Account acc, Map<String, String> r, Map<String, String> a) {
		int type = toInt(get(r, "type"));               // 1 phone, 2 mail
		String[] p = get(r, "params").split(",");
		String contact = p.length > 1 ? p[1].trim() : "";
		boolean valid = type == 1 ? contact.matches("\\+?[0-9]{6,15}") : contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
		if (!valid) {
			answer(a, false, REFUSED, type == 1 ? "Please enter a valid phone number." : "Please enter a valid email address.");
		} else if (acc.referred.contains(contact)) {
			answer(a, false, REFUSED, "You have already invited " + contact + ".");
		} else {
			acc.referred.add(contact);
			answer(a, true, 0, "Your invitation has been sent to " + contact + ".");
		}
	}

	private void locateShop(Map<String, String> r, Map<String, String> a) {
		String address = get(r, "address").toLowerCase();
		StringBuilder sb = new StringBuilder();
		for (String[] s : shops)
			if (address.contains(s[2].toLowerCase()))
				sb.append(sb.length() > 0 ? "|" : "").append(s[0]).append(", ").append(s[1]).append(", ").append(s[2]);
		if (sb.length() == 0)
			answer(a, false, REFUSED, "No shops were found near this address.");
		else
			answer(a, true, 0, sb.toString());
	}
}
