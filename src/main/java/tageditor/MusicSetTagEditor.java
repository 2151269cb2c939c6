/*
 * Shared base for editors of a set (album, artist or genre) that also handles the set's cover.
 * create picks the subclass from the set id. The constructor keeps the original and edits a copy.
 * buildView inflates the subclass layout, wires and loads the cover, then lets the subclass bind
 * its fields. A cover chosen in ArtworkDialog comes back through onArtworkResult, which stores the
 * path on the copy and redraws.
 */
package tageditor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityEditTags;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;
import com.prisario.music.model.image.artwork.MusicSetArtworkRequest;

import events.ArtworkLoadEvent;

import util.StringUtils;

import app.image.CoverLoader;

import dialog2.ArtworkDialog;

public abstract class MusicSetTagEditor extends TagEditor implements View.OnClickListener {

    protected final MusicSet originalSet;
    protected final MusicSet editingSet;
    private ImageView coverView;

    // 根据集合类型创建对应的编辑器，不支持的类型返回 null
    public static MusicSetTagEditor create(ActivityEditTags activity, MusicSet set) {
        if (set.getId() == -5) {
            return new AlbumTagEditor(activity, set);
        }
        if (set.getId() == -4) {
            return new ArtistTagEditor(activity, set);
        }
        if (set.getId() == -8) {
            return new GenreTagEditor(activity, set);
        }
        // Callers must handle null; no editor exists for other ids.
        return null;
    }

    public MusicSetTagEditor(ActivityEditTags activity, MusicSet originalSet) {
        super(activity);
        this.originalSet = originalSet;
        // Edits go to a copy, so originalSet stays unchanged for the path comparison in hasChanges
        // and for updateSet.
        this.editingSet = originalSet.copy();
    }

    @Override
    public void buildView(LinearLayout rightLayout) {
        // Attaching to rightLayout lets the findViewById calls on it find the inflated views.
        activity.getLayoutInflater().inflate(getLayoutId(), rightLayout, true);
        coverView = rightLayout.findViewById(R.id.music_edit_cover);
        coverView.setOnClickListener(this);
        loadCover();
        bindFields(rightLayout);
    }

    protected abstract void bindFields(LinearLayout rightLayout);

    protected abstract int getLayoutId();

    private void loadCover() {
        // Drawn from editingSet, so a newly picked cover shows before it is saved.
        CoverLoader.loadSetCover(coverView, editingSet, 5);
    }

    @Override
    public void onArtworkResult(Object event) {
        if (event instanceof ArtworkLoadEvent) {
            ArtworkLoadEvent loadEvent = (ArtworkLoadEvent) event;
            ArtworkRequest request = loadEvent.getRequest();
            String coverPath = loadEvent.getKey();
            if (request.isMusicSet()) {
                MusicSet set = ((MusicSetArtworkRequest) request).getMusicSet();
                // Only results for the set this editor was opened for are used; events for other
                // items are ignored.
                if (StringUtils.isSameItem(set, originalSet)) {
                    // This path is what the subclasses' hasChanges compares against the original.
                    editingSet.setAlbumNetPath(coverPath);
                    loadCover();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.music_edit_cover) {
            MusicSetArtworkRequest artworkRequest = (MusicSetArtworkRequest) ArtworkRequest.createForSet(originalSet);
            // The dialog hides its apply-to-all option and stays open after a pick.
            artworkRequest.setApplyAllVisible(false);
            artworkRequest.setCloseOnSelect(false);
            ArtworkDialog.newInstance(artworkRequest).show(activity.getSupportFragmentManager(), null);
        }
    }
}
