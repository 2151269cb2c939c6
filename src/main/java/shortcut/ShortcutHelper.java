package shortcut;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/** Home-screen shortcuts. */
public class ShortcutHelper {

    /** Whether the launcher lets the app pin a shortcut. */
    public static boolean isPinSupported(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
