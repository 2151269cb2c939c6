/*
 * Answers two questions from the context's current resource configuration: whether layout runs
 * right to left, and whether the first locale is Chinese.
 */
package util;

import android.content.Context;
import android.view.View;

import java.util.Locale;

/**
 * Layout direction and language of the context's configuration.
 */
public class LayoutDirectionUtil {

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // Only the first locale of the list counts, and a null entry gives false.
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
