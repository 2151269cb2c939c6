package permission;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;
import java.util.WeakHashMap;

/**
 * Keeps the screens in English while the lock checker says so (the "use English" setting): each
 * activity's context and configuration take the English locale, and a screen that was made under
 * the other setting is recreated when it comes back.
 */
public class PermissionHelper {

    public interface LockChecker {
        boolean isLocked();
    }

    private static LockChecker lockChecker;
    /** For each live activity, whether it was made under the English lock. */
    private static final WeakHashMap<Activity, Boolean> states = new WeakHashMap<>();

    public static void setLockChecker(LockChecker checker) {
        lockChecker = checker;
    }

    private static boolean isLocked() {
        return lockChecker != null && lockChecker.isLocked();
    }

    public static Context wrapContext(Context base) {
        if (base == null || !isLocked()) {
            return base;
        }
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return base.createConfigurationContext(configuration);
    }

    public static Configuration applyConfiguration(Activity activity, Configuration configuration) {
        if (isLocked()) {
            configuration.setLocale(Locale.ENGLISH);
            activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
        }
        return configuration;
    }

    /** True when the configuration is in the language the lock asks for. */
    public static boolean checkConfiguration(Configuration configuration) {
        return !isLocked() || Locale.ENGLISH.getLanguage().equals(configuration.locale.getLanguage());
    }

    public static void init(Activity activity, Bundle savedInstanceState) {
        states.put(activity, isLocked());
    }

    public static void onResume(Activity activity) {
        Boolean made = states.get(activity);
        if (made != null && made != isLocked()) {
            states.put(activity, isLocked());
            activity.recreate();
        }
    }

    public static void release(Activity activity) {
        states.remove(activity);
    }

    /** Applies a changed setting: the screen asking is recreated at once, the others when they come back. */
    public static void applyLanguageSetting(Activity activity) {
        onResume(activity);
    }
}
