/*
 * Handles the playlist settings rows: where added songs go and the per-playlist track limit. The
 * add-position row shows its stored choice as tips and opens a two-item list dialog whose clicked
 * index is saved as the new position. The track-limit row opens PlaylistLimitDialog and refreshes
 * its text whenever a LimitChangeEvent reaches onEvent. The constructor sends one such event
 * itself to fill in the text at startup.
 */
package settings;

import android.view.View;
import android.widget.AdapterView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.PlaylistLimits;
import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import dialog2.PlaylistLimitDialog;

import dialog.DialogManager;
import dialog.ListDialogBuilder;

public class PlaylistSettings extends SettingController implements View.OnClickListener {

    private PreferenceItemView addPositionItem;
    private PreferenceItemView trackLimitItem;

    public PlaylistSettings(BaseActivity baseActivity) {
        super(baseActivity);
        addPositionItem = baseActivity.findViewById(R.id.preference_playlist_add_position);
        addPositionItem.setOnClickListener(this);
        updateAddPositionSummary();
        trackLimitItem = baseActivity.findViewById(R.id.preference_playlist_track_limit);
        trackLimitItem.setOnClickListener(this);
        onEvent(new PlaylistLimits.LimitChangeEvent());
    }

    private void updateAddPositionSummary() {
        int addPosition = MusicPreferences.getInstance().getPlaylistAddPosition();
        // Only stored values 0 (top) and 1 (end) set the tips; any other value leaves the previous
        // tips in place.
        if (addPosition != 0) {
            if (addPosition != 1) {
                return;
            }
            addPositionItem.setTips(R.string.add_music_position_end);
        } else {
            addPositionItem.setTips(R.string.add_music_position_top);
        }
    }

    private void showAddPositionDialog() {
        // The item order matches the stored values, top at index 0 and end at 1. The clicked
        // position can therefore be saved unchanged, and the stored value preselects its own row.
        List<String> list = new ArrayList<>(2);
        list.add(activity.getString(R.string.add_music_position_top));
        list.add(activity.getString(R.string.add_music_position_end));
        ListDialogBuilder.ListConfig listOptions = ConfigFactory.createPlayerOptions(activity);
        listOptions.items = list;
        listOptions.selectedIndex = MusicPreferences.getInstance().getPlaylistAddPosition();
        listOptions.onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Dialogs are closed first, then the position is saved, and the summary re-reads
                // it from preferences.
                DialogManager.dismissAll();
                MusicPreferences.getInstance().setPlaylistAddPosition(position);
                updateAddPositionSummary();
            }
        };
        ListDialogBuilder.show(activity, listOptions);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof PlaylistLimits.LimitChangeEvent) {
            // The limit text is computed by PlaylistLimits from the activity's context each time
            // the event arrives.
            trackLimitItem.setTips(PlaylistLimits.getPlaylistLimitText(activity));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_playlist_track_limit) {
            PlaylistLimitDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        } else {
            if (view.getId() == R.id.preference_playlist_add_position) {
                showAddPositionDialog();
            }
        }
    }
}
