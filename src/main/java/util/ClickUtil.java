package util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a click is allowed only when the last allowed one is at least
 * {@link #MIN_INTERVAL} ms ago.
 */
public class ClickUtil {

    public static final long MIN_INTERVAL = 500;
    private static long lastClick = -MIN_INTERVAL;

    public static synchronized boolean isClickAllowed() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < MIN_INTERVAL) return false;
        lastClick = now;
        return true;
    }
}
