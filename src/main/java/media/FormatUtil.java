package media;

import java.util.Locale;

import util.DateFormatter;

/**
 * Texts of the video lists and player: play times and file sizes.
 */
public class FormatUtil {

    /** A time in milliseconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatTime(long timeMillis) {
        return DateFormatter.formatTime(timeMillis);
    }

    public static String formatDuration(int durationMillis) {
        return formatTime(durationMillis);
    }

    /** A size in bytes as B, KB, MB or GB, with one decimal from KB on. */
    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }
}
