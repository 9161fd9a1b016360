// Stand-in for the game's online high-score server (a game's server, not rebuilt): a small HTTP
// server on this machine that keeps the submitted scores of each level in memory and answers each
// level's top 100 from them. See README, "Stand-ins".
//   GET <base>submit?level=L&device=D&name=N&score=S&phone=P   -> "OK"
//   GET <base>top?level=L&device=D   -> up to 100 lines, best first: here<TAB>score<TAB>name<TAB>phone
//                                       (here = 1 for rows submitted by device D)
package skaterscores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoresServer {
    static final int LEVELS = 3, TOP = 100;

    static class Entry {
        String device, name, phone;
        int score;
    }

    private final List<List<Entry>> levels = new ArrayList<List<Entry>>();
    private final HttpServer server;

    /** Listens on 127.0.0.1 (port 0 picks a free one); the base URL is url(). */
    public ScoresServer(int port) throws IOException {
        for (int i = 0; i < LEVELS; i++)
            levels.add(new ArrayList<Entry>());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/skater/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/skater/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            for (String kv : query.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0)
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        String op = ex.getRequestURI().getPath().substring("/skater/".length());
        StringBuilder body = new StringBuilder();
        int status = HttpURLConnection.HTTP_OK;
        try {
            List<Entry> level = levels.get(Integer.parseInt(q.get("level")));
            synchronized (this) {
                if (op.equals("submit")) {
                    Entry e = new Entry();
                    e.device = q.get("device");
                    e.name = q.get("name");
                    e.phone = q.get("phone");
                    e.score = Integer.parseInt(q.get("score"));
                    int i = 0;
                    while (i < level.size() && level.get(i).score >= e.score)
                        i++;
                    level.add(i, e);
                    body.append("OK\n");
                } else if (op.equals("top")) {
                    for (int i = 0; i < level.size() && i < TOP; i++) {
                        Entry e = level.get(i);
                        body.append(e.device.equals(q.get("device")) ? 1 : 0).append('\t').append(e.score)
                                .append('\t').append(e.name).append('\t').append(e.phone).append('\n');
                    }
                } else
                    status = HttpURLConnection.HTTP_NOT_FOUND;
            }
        } catch (RuntimeException e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            body.append("bad request\n");
        }
        byte[] out = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs the server alone: java skaterscores.ScoresServer [port]. */
    public static void main(String[] args) throws IOException {
        ScoresServer s = new ScoresServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("scores server at " + s.url());
    }
}
