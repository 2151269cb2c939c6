/*
 * Forwards the two folder switches on the settings screen to the playback side as events. The
 * constructor registers this object as change listener on both rows, and onPreferenceChanged tells
 * them apart by view id: the hidden-folders row broadcasts a ToggleEvent and the directory row an
 * EnabledChangedEvent, each through AudioController and carrying the new checked state.
 */
package settings;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import events.EnabledChangedEvent;
import events.ToggleEvent;

public class HiddenFolderController extends SettingController implements PreferenceItemView.OnPreferenceChangedListener {
    public HiddenFolderController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_hidden_folders)).setOnPreferenceChangedListener(this);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_directory)).setOnPreferenceChangedListener(this);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean selected) {
        if (view.getId() == R.id.preference_show_hidden_folders) {
            AudioController.getInstance().notifyListeners(new ToggleEvent(selected));
        } else if (view.getId() == R.id.preference_show_directory) {
            AudioController.getInstance().notifyListeners(new EnabledChangedEvent(selected));
        }
    }
}
