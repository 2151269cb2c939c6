/*
 * Edits a genre set's name and saves it to the database and the playback queue. bindFields fills
 * the single input, and hasChanges writes it back into the editable copy. save runs the database
 * update in the background, then refreshes the queued tracks on the UI thread and closes the
 * activity.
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

public class GenreTagEditor extends MusicSetTagEditor {

    private EditText genreInput;

    public GenreTagEditor(ActivityEditTags activity, MusicSet set) {
        super(activity, set);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_genre;
    }

    @Override
    protected void bindFields(LinearLayout rightLayout) {
        this.genreInput = rightLayout.findViewById(R.id.music_edit_genre);
        EditTextUtils.setMaxLength(genreInput, 120);
        // For this set type the set's name holds the genre.
        genreInput.setText(editingSet.getName());
        // The listener is attached after setText so that prefilling does not set changed.
        genreInput.addTextChangedListener(this);
        EditTextChain.linkEditTexts(genreInput);
    }

    @Override
    public boolean hasChanges() {
        // Side effect: save reads editingSet.getName() and relies on this copy having happened
        // first.
        applyInputs();
        // A newly picked cover alone makes the editor report changes.
        if (MusicSetUtil.isPathChanged(originalSet.getAlbumNetPath(), editingSet.getAlbumNetPath())) {
            return true;
        }
        if (changed) {
            return true;
        }
        return false;
    }

    @Override
    public void save() {
        // An empty genre name shows an error and saves nothing.
        if (StringUtils.isEmpty(editingSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }
        BackgroundTask.start(this::saveTags);
    }

    private void applyInputs() {
        editingSet.setName(EditTextUtils.getText(genreInput, true));
    }

    private void saveTags() {
        // Runs on a background thread. The tracks are re-read by the edited set so the playback
        // queue receives the new values.
        MusicDatabase.getInstance().updateSet(originalSet, editingSet);
        ArrayList<Music> queried = MusicDatabase.getInstance().queryMusics(editingSet);
        // Playback updates and the toast must run on the UI thread.
        activity.runOnUiThread(() -> finishSave(queried));
    }

    private void finishSave(ArrayList<Music> queried) {
        AudioController.getInstance().updateMusics(queried);
        AudioController.getInstance().notifyQueueChanged();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }
}
