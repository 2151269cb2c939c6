package util.pref;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/**
 * The SharedPreferences file behind a PreferenceStore, opened on first use from the context held
 * by AppContext. Without a name it is the app's default preferences file.
 */
public class PreferenceBackend {

    private final String name;
    private SharedPreferences preferences;

    public PreferenceBackend() {
        this(null);
    }

    public PreferenceBackend(String name) {
        this.name = name;
    }

    public synchronized SharedPreferences getPreferences() {
        if (preferences == null) {
            Context context = AppContext.getInstance().getContext();
            String file = name != null ? name : context.getPackageName() + "_preferences";
            preferences = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        }
        return preferences;
    }
}
