/*
 * Static entry points for the consent prompt: deciding whether it is needed, storing the user's
 * choice, and launching the panel. shouldShowPolicy combines a region check on the default locale
 * with a flag in the "PrivacyPolicy" shared preferences. setAgreed writes the same key that
 * isAgreed reads, so one true write suppresses the prompt from then on. show wraps its arguments
 * into a PrivacyConfig and delegates to showWith.
 */
package app.privacy;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import util.LayoutDirectionUtil;
import util.Logger;
import util.ToastUtils;

import java.util.Arrays;
import java.util.Locale;

public class PrivacyHelper {

    /**
     * Three-letter country codes, compared with Locale.getISO3Country, which returns the alpha-3
     * form; two-letter codes here would never match.
     */
    private static final String[] euCountryCodes = new String[]{"DEU", "NLD", "BEL", "LUX", "FRA", "ITA", "DNK",
            "IRL", "GRC", "ESP", "PRT", "SWE", "FIN", "AUT", "CYP", "EST", "LVA", "LTU", "POL", "CZE", "SVK",
            "SVN", "HUN", "MLT", "ROU", "BGR", "HRV", "CHE"};

    /**
     * Example: a default locale in Germany with no stored flag gives true; the same locale after
     * setAgreed(true) gives false; a country missing from the list gives false whatever the flag
     * holds.
     */
    public static boolean shouldShowPolicy(Context context) {
        if (!isInEurope(context)) {
            return false;
        }
        if (isAgreed(context)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isInEurope(Context context) {
        if (LayoutDirectionUtil.isChinese(context)) {
            return true;
        }
        String countryCode = null;
        try {
            // getISO3Country throws MissingResourceException when no three-letter code exists; the
            // exception is logged and the method returns false.
            countryCode = Locale.getDefault().getISO3Country().toUpperCase();
        } catch (Exception e) {
            Logger.e("PrivacyPolicyHelper", e);
        }
        if (countryCode != null) {
            return Arrays.asList(euCountryCodes).contains(countryCode);
        } else {
            return false;
        }
    }


    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE).getBoolean("preference_privacy_agree", false);

    }

    public static void setAgreed(Context context, boolean agreed) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so an
        // immediate isAgreed call already sees the new value.
        context.getSharedPreferences("PrivacyPolicy", Context.MODE_PRIVATE).edit().putBoolean("preference_privacy_agree", agreed).apply();
    }


    public static void show(Activity activity, ViewGroup container, boolean darkMode, int linkColor, PrivacyListener listener) {
        PrivacyConfig config = new PrivacyConfig()
                .setContainer(container)
                .setDarkMode(darkMode)
                .setLinkColor(linkColor)
                .setListener(listener);
        showWith(activity, config);
    }

    public static void showWith(Activity activity, PrivacyConfig config) {
        // Only in debug builds, a listener whose PrivacyOptions fail isValid triggers a toast; the
        // panel is still shown either way.
        if (Logger.DEBUG && null != config.getListener() && null != config.getListener().getConfig()
                && !config.getListener().getConfig().isValid()) {
            ToastUtils.show(activity, "隐私政策配置有误!");
        }

        // Each call builds a new panel with its own inflated layout.
        new PrivacyPolicyView(activity, config).show();
    }



}
