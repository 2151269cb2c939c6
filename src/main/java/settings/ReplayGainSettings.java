/*
 * Handles the replay gain rows: the mode row opens a three-item list dialog and the preamp row
 * opens ReplayGainDialog. A chosen mode is saved under replay_gain_mode, applied to playback
 * through AudioController's gain controller and shown in the row's summary. The summary and the
 * dialog's preselected row both read the same stored value, so they agree.
 */
package settings;

import android.view.View;
import android.widget.AdapterView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

import dialog2.ReplayGainDialog;

import dialog.DialogManager;
import dialog.ListDialogBuilder;

import replaygain.GainController;

public class ReplayGainSettings extends SettingController implements View.OnClickListener {

    private final PreferenceItemView replayGainModeItem;

    public ReplayGainSettings(BaseActivity baseActivity) {
        super(baseActivity);
        PreferenceItemView preferenceItemView = baseActivity.findViewById(R.id.preference_replay_gain_mode);
        preferenceItemView.setOnClickListener(this);
        replayGainModeItem = preferenceItemView;
        baseActivity.findViewById(R.id.preference_replay_gain_preamp).setOnClickListener(this);
        updateReplayGainSummary();
    }

    private static boolean applyReplayGainMode(final int replayGainMode, final GainController gainController) {
        // The boolean from setMode is passed back to AudioController.applyEffects through the
        // lambda in onReplayGainModeSelected.
        return gainController.setMode(replayGainMode);
    }

    /**
     * position is the clicked list position, which is also the stored mode, because the dialog
     * lists none, track and album in that order.
     */
    private void onReplayGainModeSelected(AdapterView<?> adapterView, View view, int position, long id) {
        DialogManager.dismissAll();
        // The mode is saved before the summary is refreshed, so updateReplayGainSummary reads the
        // new value.
        MusicPreferences.getInstance().putInt("replay_gain_mode", position);
        AudioController.getInstance().applyEffects(gainController -> applyReplayGainMode(position, gainController));
        updateReplayGainSummary();
    }

    private void updateReplayGainSummary() {
        int mode = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
        // Stored 1 shows track, 2 shows album, and 0 or any other value shows none.
        int textRes = mode == 1 ? R.string.replay_gain_track :
                (mode == 2 ? R.string.replay_gain_album : R.string.replay_gain_none);
        replayGainModeItem.setSummeryOn(activity.getString(textRes));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.preference_replay_gain_mode) {
            List<String> list = new ArrayList<>(2);
            list.add(activity.getString(R.string.replay_gain_none));
            list.add(activity.getString(R.string.replay_gain_track));
            list.add(activity.getString(R.string.replay_gain_album));
            ListDialogBuilder.ListConfig listOptions = ConfigFactory.createPlayerOptions(activity);
            listOptions.title = activity.getString(R.string.replay_gain_mode);
            listOptions.items = list;
            // The stored mode, default 0, preselects its row because the list index equals the
            // mode.
            listOptions.selectedIndex = MusicPreferences.getInstance().getInt("replay_gain_mode", 0);
            listOptions.checkIcon = R.drawable.vector_single_check_selector;
            // The lambda forwards the click unchanged, so the list position becomes the saved
            // mode.
            listOptions.onItemClickListener = (adapterView, clickedView, position, id) ->
                    onReplayGainModeSelected(adapterView, clickedView, position, id);
            ListDialogBuilder.show(activity, listOptions);
        } else if (view.getId() == R.id.preference_replay_gain_preamp) {
            ReplayGainDialog.newInstance().show(activity.getSupportFragmentManager(), null);
        }
    }
}
