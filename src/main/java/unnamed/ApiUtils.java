/*
 * Helpers for a JSON web API: JSON field readers that tolerate nulls, URL resolution, HTTP fetches
 * of bitmaps and text, and building encrypted request URLs. buildAccessUrl merges the action, the
 * caller's entries and the global params into one JSON object. It encrypts that object with
 * requestCipher and puts it, URL-encoded, into an "access?" query. queryAccess resolves that query
 * against Endpoints.BASE_URL, downloads the body and decrypts it with responseCipher. Both ciphers
 * are static and shared by all threads, and every use locks on the cipher instance. The JSON
 * readers return a default or null instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalvedex.offer.PPYOffers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiUtils {
    private final static byte[] requestSalt = new byte[8];
    private final static byte[] responseSalt = new byte[8];
    /**
     * requestCipher encrypts outgoing payloads and responseCipher decrypts fetched bodies; each is
     * one instance shared by the whole process.
     */
    private static PasswordCipher requestCipher;
    private static PasswordCipher responseCipher;

    static {
        for (int i = 0; i < 8; i++) {
            requestSalt[i] = 0;
            responseSalt[i] = 0;
        }
        // Both ciphers are created once, when the class loads, from the same arguments except for
        // their separate salt arrays.
        requestCipher = new PasswordCipher("papaya offer 1.0", requestSalt, 1);
        responseCipher = new PasswordCipher("papaya offer 1.0", responseSalt, 1);
    }


    private ApiUtils() {
    }


    /**
     * Returns defaultValue when json is null, the key is absent, or the value cannot be read as an
     * int; the last case is also logged. For example, {"status":"abc"} with default 0 yields 0.
     */
    public static int getJsonInt(JSONObject json, String name, int defaultValue) {
        int result = defaultValue;
        if (json != null && json.has(name)) {
            try {
                result = json.getInt(name);
            } catch (JSONException e) {
                TaskQueue.logError("Failed to getJsonInt %s", e);
            }
        }

        return result;
    }

    public static String getJsonString(JSONObject json, String name) {
        return getJsonString(json, name, null);
    }

    /**
     * Returns null when url is null, the server answers other than 200, any exception occurs, or
     * decodeStream cannot decode the bytes. The input stream is closed in finally on every path.
     */
    public static Bitmap fetchBitmap(URL url) {
        Bitmap result = null;
        if (url != null) {
            InputStream in = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    TaskQueue.logWarning("bitmap error code %d", conn.getResponseCode());
                } else {
                    in = conn.getInputStream();
                    result = BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                TaskQueue.logWarning("failed to decode bitmap, %s", e);
            } finally {
                PasswordCipher.closeQuietly(in);
            }
        }
        return result;
    }

    /**
     * Percent-encodes every character outside the unreserved set, so "a b&c" becomes "a%20b%26c";
     * this keeps the encrypted payload intact inside a query parameter.
     */
    public static String urlEncode(String s) {
        return Uri.encode(s);
    }

    /**
     * The query is normally a string from buildAccessUrl. If resolveUrl yields null, fetchContent
     * fails inside its try and returns null, so callers get null or the decrypted text.
     */
    public static String queryAccess(String query) {
        return fetchContent(resolveUrl(query, Endpoints.BASE_URL), true);
    }

    public static String buildAccessUrl(String action, Map jsonBody) {
        return buildSignedAccessUrl(action, jsonBody, true);
    }

    /**
     * Returns null for a null obj or a missing key; a value that is not an object is logged and
     * also gives null.
     */
    public static JSONObject getJsonObject(JSONObject obj, String name) {
        JSONObject result = null;
        if (obj != null) {
            try {
                if (obj.has(name)) {
                    result = obj.getJSONObject(name);
                }
            } catch (JSONException e) {
                TaskQueue.logError("Failed to getJsonObject %s", e);
            }
        }
        return result;
    }

    /**
     * Any failure path ends in default_value: null obj, missing key, or a JSONException from a
     * value that getString cannot read.
     */
    public static String getJsonString(JSONObject obj, String name, String default_value) {
        String result = default_value;
        if (obj != null) {
            try {
                if (obj.has(name)) {
                    result = obj.getString(name);
                    if (result == null) {
                        result = default_value;
                    }
                } else {
                    result = default_value;
                }
            } catch (JSONException e) {
                TaskQueue.logError("Failed to get JsonString: %s", e);
                result = default_value;
            }
        }
        return result;
    }

    /**
     * A value that is not an array is silently turned into null here, with no log entry.
     */
    public static JSONArray getJsonArray(JSONObject obj, String name) {
        JSONArray result = null;
        if (obj != null) {
            try {
                if (obj.has(name)) {
                    result = obj.getJSONArray(name);
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }

    public static URL resolveUrl(String url, URL base_url) {
        // With no url given, the base url is returned unchanged
        URL result = base_url;
        if (url != null) {
            try {
                if (base_url == null) {
                    result = new URL(url);
                } else {
                    result = new URL(base_url, url);
                }
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns null for a null array, an index out of range, or an element that is not an object.
     */
    public static JSONObject getJsonObjectAt(JSONArray arr, int index) {
        JSONObject result = null;
        if (arr != null) {
            try {
                result = arr.getJSONObject(index);
            } catch (JSONException e) {
            }
        }
        return result;
    }


    /**
     * On failure this shows an alert whose message is the response's "error" field, or null if it
     * has none, and returns false. It creates and shows a dialog, so it must run on the UI thread.
     */
    public static boolean checkResponseOrShowError(Activity from, JSONObject response, String title) {
        boolean result;

        if (isSuccess(response)) {
            result = true;
        } else {
            String error = ApiUtils.getJsonString(response, "error", null);
            DialogHelper.showErrorDialog(from,
                    android.R.drawable.ic_dialog_alert,
                    title,
                    error);
            result = false;
        }

        return result;
    }

    /**
     * A missing or non-int "status" reads as 0 and so counts as failure. An "error" field is only
     * logged and does not change the result, so status 1 with an error is still a success.
     */
    public static boolean isSuccess(JSONObject response) {
        boolean result;
        int status = ApiUtils.getJsonInt(response, "status", 0);
        String error = ApiUtils.getJsonString(response, "error", null);
        if (error != null) {
            TaskQueue.logWarning("failed to get response for query: %s", error);
        }
        result = status > 0;
        return result;
    }


    public static int getJsonIntOrMinusOne(JSONObject jsonObject, String name) {
        return getJsonInt(jsonObject, name, -1);
    }

    /**
     * Malformed JSON yields an empty object, which isSuccess then sees as status 0.
     */
    public static JSONObject parseJsonObject(String text) {
        JSONObject result;
        try {
            result = new JSONObject(text);
        } catch (JSONException e) {
            result = new JSONObject();
        }
        return result;
    }

    /**
     * A '?' in action is rejected because the built URL already starts its own query. Later puts
     * overwrite earlier ones, so global params win over body entries, and a body "action" key
     * replaces action.
     */
    private static String buildSignedAccessUrl(String action, Map jsonBody, boolean includeBaseParams) {
        if (action.contains("?")) {
            throw new IllegalArgumentException();
        }

        final String base_url = "access?";
        final JSONObject json = new JSONObject();
        final StringBuilder buf = new StringBuilder(base_url);

        try {
            json.put("action", action);
            if (jsonBody != null) {
                for (Map.Entry entry : (Set<Map.Entry>) jsonBody.entrySet()) {
                    json.put((String) entry.getKey(), entry.getValue());
                }
            }

            for (Map.Entry entry : (Set<Map.Entry>) PPYOffers.params.entrySet()) {
                json.put((String) entry.getKey(), entry.getValue());
            }
            synchronized (requestCipher) {
                // The receiver chain runs before the encrypt argument is evaluated. If encryption
                // throws, the logged result is "access?api_version=0.4&x=", while a failure in the
                // puts leaves just "access?".
                buf.append("api_version=").append("0.4").append("&x=").append(urlEncode(requestCipher.encrypt(json.toString())));
            }
        } catch (Exception e) {
            TaskQueue.logError("web utils internal error, %s", e);
        }

        return buf.toString();
    }

    /**
     * Reads the whole body as UTF-8 in 1024-char chunks, then decrypts it under the responseCipher
     * lock. It returns null on a non-200 status or any exception, including a decrypt failure.
     */
    private static String fetchContent(URL url, boolean decode) {
        String result = null;
        InputStreamReader in = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                TaskQueue.logError("error code %d", conn.getResponseCode());
            } else {
                in = new InputStreamReader(conn.getInputStream(), "utf-8");
                final StringBuilder buffer = new StringBuilder();
                char[] tmp = new char[1024];
                int len;
                while ((len = in.read(tmp)) != -1) {
                    buffer.append(tmp, 0, len);
                }
                result = buffer.toString();
                synchronized (responseCipher) {
                    result = responseCipher.decrypt(result);
                }
            }
        } catch (Exception e) {
            TaskQueue.logError("failed to get content from url: %s", e);
        } finally {
            PasswordCipher.closeQuietly(in);
        }

        return result;
    }


}
