package util;

import android.app.Activity;
import android.content.Intent;

/**
 * The chooser of the settings' share row: recommends the app through the system share sheet,
 * with the app's name and its store page.
 */
public class LanguageDialog {

    public static void show(Activity activity) {
        CharSequence name = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        String text = name + " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, name));
    }
}
