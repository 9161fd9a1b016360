/*
 * Supplies the device's Android ID with a fixed fallback, an identity cast, and printf-style
 * formatting that reuses one Formatter per thread.
 */
package unnamed;

import android.content.Context;
import android.provider.Settings;

import java.util.Formatter;

public final class FormatUtils {

    private FormatUtils() {
    }

    public static String getDeviceId(Context ctx) {
        String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Fall back to "emulator" when no id is available
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = "emulator";
        }
        return deviceId;
    }


    public static Object cast(Object parameter) {
        return parameter;
    }

    /**
     * Each thread lazily gets its own FormatBuffer, so concurrent calls never share a builder. The
     * builder is emptied after its text is copied out, so format("%d items", 3) returns just "3
     * items".
     */
    public static String format(String format, Object... args) {
        FormatBuffer formatBuffer = (FormatBuffer) formatterCache.get();
        if (formatBuffer == null) {
            formatBuffer = new FormatBuffer();
            formatterCache.set(formatBuffer);
        }

        formatBuffer.formatter.format(format, args);
        String result = formatBuffer.buffer.toString();
        formatBuffer.buffer.setLength(0);
        return result;
    }

    /**
     * Holds one FormatBuffer per thread; it is initialised with the class even though it is
     * declared after format.
     */
    private static ThreadLocal formatterCache = new ThreadLocal();

    static final class FormatBuffer {
        StringBuilder buffer = new StringBuilder();
        Formatter formatter = new Formatter(buffer);
    }
}
