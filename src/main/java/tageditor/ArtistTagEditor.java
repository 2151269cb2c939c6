/*
 * Edits an artist set's name and saves it to the database and the playback queue. The single input
 * is filled from the editable copy. hasChanges writes the input back and compares the cover. save
 * runs the database update on a background task and finishes on the UI thread by refreshing queued
 * tracks and closing the activity.
 */
package tageditor;

import android.widget.EditText;
import android.widget.LinearLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.playback.AudioController;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.EditTextUtils;
import util.StringUtils;
import util.ToastUtils;

import java.util.ArrayList;

import app.ui.util.EditTextChain;
import app.ui.util.MusicSetUtil;

public class ArtistTagEditor extends MusicSetTagEditor {

    private EditText artistInput;

    public ArtistTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity, originalSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_artist;
    }

    @Override
    protected void bindFields(LinearLayout rightLayout) {
        artistInput = rightLayout.findViewById(R.id.music_edit_artist);
        EditTextUtils.setMaxLength(artistInput, 120);

        // For this set type the set's name holds the artist.
        artistInput.setText(editingSet.getName());
        // The listener is attached after setText so that prefilling does not set changed.
        artistInput.addTextChangedListener(this);
        EditTextChain.linkEditTexts(artistInput);
    }

    private void applyInputs() {
        editingSet.setName(EditTextUtils.getText(artistInput, true));
    }

    @Override
    public boolean hasChanges() {
        // Side effect: save reads editingSet.getName() and relies on this copy having happened
        // first.
        applyInputs();
        if (MusicSetUtil.isPathChanged(originalSet.getAlbumNetPath(), editingSet.getAlbumNetPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void save() {
        // An empty artist name shows an error and saves nothing.
        if (StringUtils.isEmpty(editingSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
        } else {
            BackgroundTask.start(this::saveTags);
        }
    }

    private void saveTags() {
        // Runs on a background thread. The tracks are then re-read by the edited set so playback
        // gets the new tags.
        MusicDatabase.getInstance().updateSet(originalSet, editingSet);
        ArrayList<Music> musicList = MusicDatabase.getInstance().queryMusics(editingSet);
        // The controller updates and finish must run on the UI thread.
        activity.runOnUiThread(() -> finishSave(musicList));
    }

    private void finishSave(ArrayList<Music> musicList) {
        AudioController.getInstance().updateMusics(musicList);
        AudioController.getInstance().notifyQueueChanged();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }
}
