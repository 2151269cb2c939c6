/*
 * Returns the three-letter country code of the resources' configured locale, falling back to the
 * JVM default locale if that lookup throws; each failure is only logged, and null results if both
 * throw.
 */
package country;

import android.content.Context;

import util.Logger;

import java.util.Locale;

public class LocaleUtils {

    public static String getCountryCode(Context context) {
        String countryCode = null;

        try {
            countryCode = context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {
            Logger.error("LanguageUtils", e);
        }

        if (countryCode != null) {
            return countryCode;
        }

        try {
            countryCode = Locale.getDefault().getISO3Country();
        } catch (Exception e) {
            Logger.error("LanguageUtils", e);
        }

        return countryCode;
    }

}
