/*
 * Stand-in for the conversion-analytics service (an ad service) that GetJar.callConversionApi
 * reports to. It records each event it receives: the query parameters of GET <url>?event=..&
 * build_key=..&user_id=..&launch_number=..&device=.., and answers 200; a request without an event
 * is answered 400 and not recorded. Tests read the recorded events with awaitEvent().
 * Runs on 127.0.0.1, on the given port or a free one (0); the URL to set as the system property
 * getjar.conversion_url is getUrl().
 */
package conversionlog;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversionServer {

	private final List<Map<String, String>> events = new ArrayList<>();
	private final HttpServer server;

	public ConversionServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/log", this::handle);
		server.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
	}

	public void stop() {
		server.stop(0);
	}

	/** Waits up to ms milliseconds for an event of the given name; null if none came. */
	public synchronized Map<String, String> awaitEvent(String event, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		for (;;) {
			for (Map<String, String> e : events)
				if (event.equals(e.get("event")))
					return e;
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return null;
			wait(left);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			for (String kv : query.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0)
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		int status = 400;
		if (q.get("event") != null) {
			synchronized (this) {
				events.add(q);
				notifyAll();
			}
			status = 200;
		}
		ex.sendResponseHeaders(status, -1);
		ex.close();
	}
}
