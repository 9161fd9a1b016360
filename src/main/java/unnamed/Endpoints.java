/*
 * Resolves the server base URL once at class load from the offers.base_url system property,
 * falling back to a built-in default, and logs the SDK version.
 */
package unnamed;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public final class Endpoints {
    
    public static final URL BASE_URL;

    static {
        URL url = null;
        try {
            url = new URL(System.getProperty("offers.base_url", "http://offers.example/offer/"));
        } catch (MalformedURLException e) {
        }
        // log the SDK version
        Log.d("PPY Offers", FormatUtils.format("Papaya Offers, %s version %s, ", "dist", "0.4"));
        // A malformed URL leaves BASE_URL null.
        BASE_URL = url;
    }

    private Endpoints() {
    }

}
