package util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Which vendor ROM runs the app, read from its system properties and the build's maker, and the
 * faults known on some of them.
 */
public class DeviceQuirks {

    private DeviceQuirks() {
    }

    private static String property(String name) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean maker(String... names) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        for (String name : names) {
            if (manufacturer.contains(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(property("ro.miui.ui.version.name"));
    }

    public static boolean isHuawei() {
        return !TextUtils.isEmpty(property("ro.build.version.emui")) || maker("huawei", "honor");
    }

    public static boolean isOppo() {
        return !TextUtils.isEmpty(property("ro.build.version.opporom")) || maker("oppo", "realme");
    }

    public static boolean isVivo() {
        return !TextUtils.isEmpty(property("ro.vivo.os.version")) || maker("vivo");
    }

    /** Meizu's Flyme. */
    public static boolean isOtherRom() {
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY.toLowerCase(Locale.ROOT);
        return display.contains("flyme") || maker("meizu");
    }

    /** 360 OS (QiKU). */
    public static boolean isAnotherRom() {
        return maker("qiku", "360");
    }

    /** Google's own builds, which keep the platform's behaviour. */
    public static boolean isDefaultRom() {
        return maker("google");
    }

    /** EMUI draws the notification background over the app's colour. */
    public static boolean hasNotificationColorBug() {
        return isHuawei();
    }

    /** EMUI on Android 9 shows MediaStyle notifications without their actions. */
    public static boolean hasMediaStyleBug() {
        return isHuawei();
    }
}
