package session;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.ui.util.MusicPreferences;
import com.prisario.music.activity.ActivityThemeGuide;

/**
 * The main screen's session: on the very first start of the app (not on a restore) the theme
 * guide opens over it, once.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    public static SessionManager getInstance() {
        return instance;
    }

    public void handleState(Activity activity, Bundle savedInstanceState) {
        if (savedInstanceState == null && MusicPreferences.getInstance().isFirstStart()) {
            MusicPreferences.getInstance().setFirstStart(false);
            activity.startActivity(new Intent(activity, ActivityThemeGuide.class));
        }
    }
}
