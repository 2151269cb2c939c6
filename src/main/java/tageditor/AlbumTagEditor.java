/*
 * Edits an album set's name, artist, genre and year, then writes them to the database and the
 * playback queue. bindFields fills the inputs from the editable copy. hasChanges copies the inputs
 * back into that copy and reports whether anything differs. save checks the name, then saveTags
 * updates the database on a background task. finishSave applies the refreshed tracks on the UI
 * thread and closes the activity.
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

public class AlbumTagEditor extends MusicSetTagEditor {

    private EditText albumInput;
    private EditText artistInput;
    private EditText genreInput;
    private EditText yearInput;

    public AlbumTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity, originalSet);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tag_edit_album;
    }

    @Override
    protected void bindFields(LinearLayout rightLayout) {
        albumInput = rightLayout.findViewById(R.id.music_edit_album);
        artistInput = rightLayout.findViewById(R.id.music_edit_artist);
        genreInput = rightLayout.findViewById(R.id.music_edit_genre);
        yearInput = rightLayout.findViewById(R.id.music_edit_year);
        EditTextUtils.setMaxLength(albumInput, 120);
        EditTextUtils.setMaxLength(artistInput, 120);
        EditTextUtils.setMaxLength(genreInput, 120);
        // The year field is capped at four characters, while the text fields allow 120.
        EditTextUtils.setMaxLength(yearInput, 4);

        albumInput.setText(editingSet.getName());
        artistInput.setText(editingSet.getArtist());
        // An album set carries its genre in albumArtist and its year in duration (MusicDatabase.readSets).
        genreInput.setText(editingSet.getAlbumArtist());
        // 没有有效年份时显示为空
        yearInput.setText(editingSet.getDuration() > 0 ? String.valueOf(editingSet.getDuration()) : "");

        // Listeners are attached after setText so that prefilling the fields does not already set
        // changed.
        albumInput.addTextChangedListener(this);
        artistInput.addTextChangedListener(this);
        genreInput.addTextChangedListener(this);
        yearInput.addTextChangedListener(this);
        EditTextChain.linkEditTexts(albumInput, artistInput, genreInput, yearInput);
    }

    private void applyInputs() {
        editingSet.setName(EditTextUtils.getText(albumInput, true));
        editingSet.setArtist(EditTextUtils.getText(artistInput, true));
        editingSet.setAlbumArtist(EditTextUtils.getText(genreInput, true));
        String yearText = EditTextUtils.getText(yearInput, true);
        // A blank or unparsable year falls back to 0, which bindFields shows as an empty field.
        editingSet.setDuration(StringUtils.parseInt(yearText, 0));
    }

    @Override
    public boolean hasChanges() {
        // Copies the inputs into editingSet as a side effect. save reads editingSet without
        // reading the inputs, so typed values are saved only if hasChanges ran first.
        applyInputs();
        // A newly picked cover counts as a change even when no text was edited.
        if (MusicSetUtil.isPathChanged(originalSet.getAlbumNetPath(), editingSet.getAlbumNetPath())) {
            return true;
        }
        return changed;
    }

    @Override
    public void save() {
        // Only the album name is required; artist, genre and year may be empty.
        if (StringUtils.isEmpty(editingSet.getName())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
        } else {
            BackgroundTask.start(this::saveTags);
        }
    }

    private void saveTags() {
        // Runs off the UI thread. It passes both the original and the edited set, then looks up
        // the set's tracks by the edited values.
        MusicDatabase.getInstance().updateSet(originalSet, editingSet);
        ArrayList<Music> musicList = MusicDatabase.getInstance().queryMusics(editingSet);
        // Playback updates and the toast must happen back on the UI thread.
        activity.runOnUiThread(() -> finishSave(musicList));
    }

    private void finishSave(ArrayList<Music> musicList) {
        // The playback controller gets the re-read tracks so the queue shows the new tags.
        AudioController.getInstance().updateMusics(musicList);
        AudioController.getInstance().notifyQueueChanged();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }
}
