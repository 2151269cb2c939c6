package util;

import android.app.PendingIntent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * The flags that every PendingIntent of the app is made with, and a process-wide hand-over of
 * objects between a screen and the one that it opens or restores (kept in memory only).
 */
public class PendingIntentFlags {

    private static final Map<String, Object> cache = new HashMap<>();

    private PendingIntentFlags() {
    }

    /** FLAG_UPDATE_CURRENT, made immutable where the platform asks for it. */
    public static int getFlags() {
        return withFlag(PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** The given flags, with FLAG_IMMUTABLE added from Android 6. */
    public static int withFlag(int flags) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }

    public static void put(String key, Object value) {
        synchronized (cache) {
            cache.put(key, value);
        }
    }

    /** The object kept under key, or null; with remove it is taken out as well. */
    public static Object get(String key, boolean remove) {
        synchronized (cache) {
            return remove ? cache.remove(key) : cache.get(key);
        }
    }
}
