/*
 * Serves one HTTP context on a loopback port picked by the system and routes each request by its
 * path. Access requests are decrypted, parsed as JSON and answered by the synchronized access
 * method, which reads and updates the shared taken and logons state. The icon and go paths look up
 * an offer by key, and go marks that offer completed for the given user. A listing page holds
 * PAGE_SIZE offers, so each type's four offers give (4 + 2) / 3 = 2 pages, and total_page is never
 * below one. Credit counts only offers whose status is 1. Malformed JSON gets a 400 with the
 * exception text, and unknown paths get a 404.
 */
package offerwall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUtils;
import unnamed.PasswordCipher;

/**
 * Stands in for the offer-wall ad service that com.jalvedex.offer talks to (unnamed.ApiUtils on
 * unnamed.Endpoints.BASE_URL). It holds its own offers, the offers each user has taken and the
 * logons, and answers from them:
 * GET base + "access?api_version=0.4&x=..." (x: the request JSON as the library encrypts it, or
 * plain JSON) with the actions logon, list, status, accept and query (api user_credit); GET base +
 * "icons/KEY.png" with an offer's icon; GET base + "go/KEY?user=U", the page a browser offer's url
 * opens, which completes that offer for that user. Replies are plain JSON, which the library reads
 * as it is. Point the library at it with the system property offers.base_url = baseUrl().
 */
public class OfferWallServer {
    static final int PAGE_SIZE = 3;

    static final class Offer {
        final String key;
        final int type;
        final String name;
        final String brief;
        final int bonus;
        final Color colour;

        Offer(String key, int type, String name, String brief, int bonus, Color colour) {
            this.key = key;
            this.type = type;
            this.name = name;
            this.brief = brief;
            this.bonus = bonus;
            this.colour = colour;
        }
    }

    private final HttpServer http;
    private final String apiKey;
    private final List<Offer> offers = new ArrayList<Offer>();
    /** user id -> offer key -> 0 ongoing or 1 completed, in the order taken */
    private final Map<String, Map<String, Integer>> taken = new LinkedHashMap<String, Map<String, Integer>>();
    private final List<String> logons = new ArrayList<String>();
    private String error;

    public OfferWallServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        offers.add(new Offer("app1", 0, "Star Garden", "Grow a garden of stars", 100, new Color(0x2E9E3E)));
        offers.add(new Offer("app2", 0, "Word Ladder", "Climb from word to word", 150, new Color(0x8E44AD)));
        offers.add(new Offer("app3", 0, "Tide Tables", "Know when the sea comes in", 80, new Color(0x1E64D2)));
        offers.add(new Offer("app4", 0, "Pocket Chess", "Chess puzzles for the bus", 120, new Color(0x555555)));
        offers.add(new Offer("web1", 1, "Weekly Quiz", "Answer five questions", 50, new Color(0xF08C00)));
        offers.add(new Offer("web2", 1, "Garden Survey", "Tell us about your garden", 70, new Color(0xC0392B)));
        offers.add(new Offer("web3", 1, "Newsletter", "Sign up for the newsletter", 30, new Color(0x16A085)));
        offers.add(new Offer("web4", 1, "Recipe Club", "Rate three recipes", 40, new Color(0xD35400)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/offer/", this::handle);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/offer/";
    }

    /** Forgets taken offers, logons and the error. */
    public synchronized void reset() {
        taken.clear();
        logons.clear();
        error = null;
    }

    /** While not null, every access call is refused with this error. */
    public synchronized void failWith(String error) {
        this.error = error;
    }

    /** "device app_id" of each logon, in order. */
    public synchronized List<String> logons() {
        return new ArrayList<String>(logons);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/offer/".length());
        String query = ex.getRequestURI().getRawQuery();
        int code = 200;
        String mime = "application/json";
        byte[] body;
        try {
            if (path.equals("access")) {
                body = access(new JSONObject(decrypt(param(query, "x")))).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("icons/") && path.endsWith(".png") && find(path.substring(6, path.length() - 4)) != null) {
                mime = "image/png";
                body = icon(find(path.substring(6, path.length() - 4)).colour);
            } else if (path.startsWith("go/") && find(path.substring(3)) != null) {
                mime = "text/html";
                complete(param(query, "user"), path.substring(3));
                body = "<html><body>Offer completed</body></html>".getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = new byte[0];
            }
        } catch (JSONException e) {
            code = 400;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", mime);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized JSONObject access(JSONObject req) throws JSONException {
        if (error != null) {
            return fail(error);
        }
        if (!apiKey.equals(req.optString("api_key"))) {
            return fail("Unknown api_key");
        }
        String action = req.optString("action");
        String user = req.optString("user_id");
        if (action.equals("logon")) {
            logons.add(req.optString("device") + " " + req.optString("app_id"));
            return new JSONObject().put("status", 1);
        } else if (action.equals("list")) {
            List<Offer> list = new ArrayList<Offer>();
            for (Offer o : offers) {
                if (o.type == req.getInt("type")) {
                    list.add(o);
                }
            }
            return page(list, req.getInt("page"), user).put("type", req.getInt("type"));
        } else if (action.equals("status")) {
            List<Offer> list = new ArrayList<Offer>();
            for (String key : takenBy(user).keySet()) {
                list.add(find(key));
            }
            return page(list, req.getInt("page"), user);
        } else if (action.equals("accept")) {
            Offer o = find(req.optString("offer_key"));
            if (o == null) {
                return fail("Unknown offer");
            }
            if (!takenBy(user).containsKey(o.key)) {
                takenBy(user).put(o.key, 0);
            }
            return new JSONObject().put("status", 1).put("url", o.type == 0
                    ? "market://details?id=com.example." + o.key
                    : baseUrl() + "go/" + o.key + "?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8));
        } else if (action.equals("query")) {
            JSONObject q = new JSONObject(req.getString("payload"));
            if (!q.optString("api").equals("user_credit")) {
                return fail("Unknown query " + q.optString("api"));
            }
            int credit = 0;
            for (Map.Entry<String, Integer> e : takenBy(q.optString("user_id")).entrySet()) {
                credit += e.getValue() == 1 ? find(e.getKey()).bonus : 0;
            }
            return new JSONObject().put("status", 1).put("result",
                    new JSONObject().put("user_id", q.optString("user_id")).put("credit", credit));
        }
        return fail("Unknown action " + action);
    }

    private JSONObject page(List<Offer> list, int page, String user) throws JSONException {
        JSONArray arr = new JSONArray();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            Offer o = list.get(i);
            Integer status = takenBy(user).get(o.key);
            arr.put(new JSONObject().put("type", o.type).put("offer_key", o.key).put("name", o.name)
                    .put("brief", o.brief).put("bonus", String.valueOf(o.bonus))
                    .put("description", o.brief + ". Earn " + o.bonus + " Coins.")
                    .put("icon", "icons/" + o.key + ".png").put("status", status == null ? 0 : status));
        }
        return new JSONObject().put("status", 1).put("page", page)
                .put("total_page", Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE))
                .put("currency", "Coins").put("offers", arr);
    }

    private synchronized void complete(String user, String key) {
        takenBy(user).put(key, 1);
    }

    private Map<String, Integer> takenBy(String user) {
        if (!taken.containsKey(user)) {
            taken.put(user, new LinkedHashMap<String, Integer>());
        }
        return taken.get(user);
    }

    private Offer find(String key) {
        for (Offer o : offers) {
            if (o.key.equals(key)) {
                return o;
            }
        }
        return null;
    }

    private static JSONObject fail(String error) throws JSONException {
        return new JSONObject().put("status", 0).put("error", error);
    }

    private static String param(String query, String name) {
        for (String kv : query == null ? new String[0] : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return URLDecoder.decode(kv.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /**
     * x is decrypted with the library's own request cipher (ApiUtils.requestCipher), so the
     * passphrase is not copied here; PasswordCipher.decrypt returns a plain JSON x unchanged.
     */
    private static String decrypt(String x) {
        try {
            Field f = ApiUtils.class.getDeclaredField("requestCipher");
            f.setAccessible(true);
            PasswordCipher cipher = (PasswordCipher) f.get(null);
            synchronized (cipher) {
                return cipher.decrypt(x);
            }
        } catch (ReflectiveOperationException e) {
            return x;
        }
    }

    /** A 40x40 PNG: a filled circle in the offer's colour. */
    private static byte[] icon(Color colour) throws IOException {
        BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillOval(2, 2, 36, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
