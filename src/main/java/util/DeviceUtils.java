package util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * What the running platform version and device allow.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    public static boolean isSdkAtLeast(int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    public static boolean isLollipopOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /** From Android 6: runtime permissions, the overlay permission and playback speed. */
    public static boolean isAtLeastMarshmallow() {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isAtLeastN() {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isOreoOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.O);
    }

    /** From Android 10 other apps' files are reached through MediaStore content uris. */
    public static boolean isScopedStorage() {
        return isSdkAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isAtLeastS() {
        return isSdkAtLeast(Build.VERSION_CODES.S);
    }

    public static boolean requiresNotificationPermission() {
        return isSdkAtLeast(Build.VERSION_CODES.TIRAMISU);
    }

    /** Before Android 12 a notification may fill its whole area with the app's own layout. */
    public static boolean isCustomLayoutSupported() {
        return !isAtLeastS();
    }

    /** From Android 12 touches pass through an overlay window only while it is translucent. */
    public static boolean needsTranslucentLock() {
        return isAtLeastS();
    }

    /** From Android 8 the user can block the app's notifications per channel. */
    public static boolean isNotificationSupported() {
        return isOreoOrLater();
    }

    /** Before Android 8 a media button receiver registered again must be released first. */
    public static boolean shouldResetMediaButton() {
        return !isOreoOrLater();
    }

    /** ROMs that drop the media notification's content while the screen is off. */
    public static boolean isNotificationRefreshNeeded() {
        return DeviceQuirks.isMiui() || DeviceQuirks.isHuawei();
    }

    /** ROMs whose lock screen needs a permission of their own before the app can show there. */
    public static boolean isSpecialDevice() {
        return DeviceQuirks.isMiui() || DeviceQuirks.isOppo() || DeviceQuirks.isVivo();
    }

    /** ColorOS from the Android 8 based versions on asks no extra float-window permission. */
    public static boolean isNewRom() {
        return isOreoOrLater();
    }

    /** Older ColorOS guards home screen shortcuts in its security launcher. */
    public static boolean isSecureLauncher() {
        return DeviceQuirks.isOppo() && !isNewRom();
    }

    public static boolean isTablet() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return false;
        }
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean supportsShortcuts(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }
}
