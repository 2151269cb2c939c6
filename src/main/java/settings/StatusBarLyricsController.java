/*
 * Manages the desk-lyrics and status-bar-lyrics rows. Only the status-bar row gets a click
 * listener, which opens ActivityStatusBarLyrics; its tip is refreshed in onResume from
 * OverlayManager settings, so a change made in that activity shows once the user returns. onStart
 * rechecks the float-window permission with request code 20 and enables DeskLrcManager if it has
 * been granted, while onResume has the desk-lyrics row recheck its own permission state.
 */
package settings;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityStatusBarLyrics;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceDeskLrcItemView;
import com.prisario.music.view.PreferenceItemView;

import desklrc.DeskLrcManager;
import app.permission.FloatWindowPermission;
import overlay.OverlayManager;
import overlay.OverlaySettings;

public class StatusBarLyricsController extends SettingController implements View.OnClickListener {
    private final PreferenceDeskLrcItemView deskLrcItem;
    private final PreferenceItemView statusBarLyricsItem;

    public StatusBarLyricsController(BaseActivity activity) {
        super(activity);
        deskLrcItem = activity.findViewById(R.id.preference_show_desk_lrc);
        statusBarLyricsItem = activity.findViewById(R.id.preference_status_bar_lyrics);
        statusBarLyricsItem.setOnClickListener(this);
    }

    /**
     * Static, so it can serve as the method-reference callback in onStart. A false result changes
     * nothing and leaves desk lyrics as they were.
     */
    private static void applyDeskLrcSetting(boolean permissionGranted) {
        if (permissionGranted) {
            DeskLrcManager.getInstance().setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FloatWindowPermission.recheckPermission(activity, 20, StatusBarLyricsController::applyDeskLrcSetting);
    }

    @Override
    public void onResume() {
        super.onResume();
        deskLrcItem.checkLrcPermission();
        OverlaySettings settings = OverlayManager.getInstance().getSettings();
        statusBarLyricsItem.setTips(settings.isOverlayEnabled() ? R.string.sbar_lyric_opened : R.string.sbar_lyric_closed);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_status_bar_lyrics) {
            ActivityStatusBarLyrics.launch(activity);
        }
    }
}
