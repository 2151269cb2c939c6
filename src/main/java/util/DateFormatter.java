package util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates (times in milliseconds) and playback times.
 */
public class DateFormatter {

    public static String format(long timeMillis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    /** The date as yyyy-MM-dd, or in pattern when one is given. */
    public static String formatDate(long timeMillis, String pattern) {
        return format(timeMillis, pattern == null ? "yyyy-MM-dd" : pattern);
    }

    /** A playback time as mm:ss, or h:mm:ss from one hour on. */
    public static String formatTime(long timeMillis) {
        long seconds = Math.max(0, timeMillis) / 1000;
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
