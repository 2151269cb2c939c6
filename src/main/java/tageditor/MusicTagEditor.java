/*
 * Edits one track's title, album, artist, genre and cover, and saves them to the database and the
 * playback controller. The constructor works on a duplicate of the track. buildView fills the
 * inputs and the cover from that duplicate. hasChanges copies the inputs into it and compares it
 * with the original. save validates the fields, then writes the duplicate in a background task
 * and, back on the UI thread, updates playback and closes the activity. onClick opens
 * ArtworkDialog, whose result arrives in onArtworkResult and changes the duplicate's cover.
 */
package tageditor;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.playback.AudioController;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.Music;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicArtworkRequest;

import events.ArtworkLoadEvent;

import util.EditTextUtils;
import util.StringUtils;
import util.ToastUtils;

import app.image.CoverLoader;

import app.ui.util.EditTextChain;
import app.ui.util.MusicSetUtil;

import dialog2.ArtworkDialog;

public class MusicTagEditor extends TagEditor implements View.OnClickListener {

    private EditText nameInput;
    private EditText albumInput;
    private EditText artistInput;
    private EditText genreInput;
    private ImageView coverView;
    private final Music originalMusic;
    private final Music editingMusic;

    public MusicTagEditor(ActivityEditTags activity, Music originalMusic) {
        super(activity);
        this.originalMusic = originalMusic;
        // All edits go to the duplicate. originalMusic is kept for the cover comparison and for
        // matching artwork results.
        this.editingMusic = originalMusic.duplicateWithNextId();
    }

    @Override
    public void buildView(LinearLayout rightLayout) {
        activity.getLayoutInflater().inflate(R.layout.layout_tag_edit_music, rightLayout, true);
        nameInput = rightLayout.findViewById(R.id.music_edit_name);
        albumInput = rightLayout.findViewById(R.id.music_edit_album);
        artistInput = rightLayout.findViewById(R.id.music_edit_artist);
        genreInput = rightLayout.findViewById(R.id.music_edit_genre);
        // Every text field is capped at 120 characters.
        EditTextUtils.setMaxLength(nameInput, 120);
        EditTextUtils.setMaxLength(albumInput, 120);
        EditTextUtils.setMaxLength(artistInput, 120);
        EditTextUtils.setMaxLength(genreInput, 120);
        nameInput.setText(editingMusic.getTitle());
        albumInput.setText(editingMusic.getAlbum());
        artistInput.setText(editingMusic.getArtist());
        genreInput.setText(editingMusic.getGenre());
        // Listeners are attached after setText so that prefilling the fields does not set changed.
        nameInput.addTextChangedListener(this);
        albumInput.addTextChangedListener(this);
        artistInput.addTextChangedListener(this);
        genreInput.addTextChangedListener(this);
        coverView = rightLayout.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        // The cover is drawn from editingMusic, so a picked cover appears before saving.
        loadCover();
        EditTextChain.linkEditTexts(nameInput, albumInput, artistInput, genreInput);
    }

    @Override
    public boolean hasChanges() {
        // Side effect: save reads editingMusic without reading the inputs, so the typed values
        // reach it only if hasChanges ran first.
        applyInputs();
        // albumPic holds the cover chosen in onArtworkResult, so a new cover alone counts as a change.
        if (MusicSetUtil.isPathChanged(originalMusic.getAlbumPic(), editingMusic.getAlbumPic())) {
            return true;
        }
        if (changed) {
            return true;
        }
        return false;
    }

    @Override
    public void save() {
        // All four fields are required. For example, clearing just the genre shows the error and
        // nothing is written.
        if (StringUtils.isEmpty(editingMusic.getAlbum()) || StringUtils.isEmpty(editingMusic.getTitle())
                || StringUtils.isEmpty(editingMusic.getArtist()) || StringUtils.isEmpty(editingMusic.getGenre())) {
            ToastUtils.show(activity, R.string.equalizer_edit_input_error);
            return;
        }

        BackgroundTask.start(this::saveTags);
    }

    private void applyInputs() {
        editingMusic.setAlbum(EditTextUtils.getText(albumInput, true));
        editingMusic.setTitle(EditTextUtils.getText(nameInput, true));
        editingMusic.setArtist(EditTextUtils.getText(artistInput, true));
        editingMusic.setGenre(EditTextUtils.getText(genreInput, true));
    }

    private void loadCover() {
        CoverLoader.loadMusicCover(coverView, editingMusic, 5);
    }

    private void saveTags() {
        // Runs on a background thread and writes the edited duplicate, not originalMusic.
        MusicDatabase.getInstance().updateMusic(editingMusic, true);
        // The playback controller, toast and finish must run on the UI thread.
        activity.runOnUiThread(this::finishSave);
    }

    private void finishSave() {
        // The edited duplicate is handed to playback so the queue shows the new tags.
        AudioController.getInstance().updateMusic(editingMusic);
        AudioController.getInstance().notifyQueueChanged();
        ToastUtils.show(activity, R.string.audio_editor_succeed);
        activity.finish();
    }

    @Override
    public void onArtworkResult(Object event) {
        if (event instanceof ArtworkLoadEvent) {
            ArtworkLoadEvent loadEvent = (ArtworkLoadEvent) event;
            ArtworkRequest request = loadEvent.getRequest();
            String coverPath = loadEvent.getKey();
            // The request type is checked before the cast, so artwork results for sets are ignored
            // here.
            if (request.isMusic()) {
                Music music = ((MusicArtworkRequest) request).getMusic();
                // Only results for the track this editor was opened for are applied.
                if (StringUtils.isSameItem(music, originalMusic)) {
                    // The cover path is stored in the track's albumPic, which hasChanges compares.
                    editingMusic.setAlbumPic(coverPath);
                    loadCover();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.music_edit_cover) {
            ArtworkRequest request = ArtworkRequest.createForMusic(originalMusic);
            // Apply-to-all is hidden. Unlike the set editors, close-on-select is left at its
            // default.
            request.setApplyAllVisible(false);
            ArtworkDialog.newInstance(request).show(activity.getSupportFragmentManager(), null);
        }
    }
}
