/*
 * Supplies PlaylistEditAdapter2 with holders that tint a row while it is pressed and load each
 * set's cover, falling back to a default chosen by id.
 */
package adapter;

import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;

import app.theme.ThemeManager;

import java.util.List;

public class PlaylistEditAdapter extends PlaylistEditAdapter2 {

    public PlaylistEditAdapter(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper touchHelper, List<MusicSet> items, List<MusicSet> selected) {
        super(activity, recyclerView, touchHelper, items, selected);
    }

    @Override
    protected PlaylistHolder createItemHolder(View itemView) {
        return new PlaylistHolder(itemView);
    }

    public class PlaylistHolder extends PlaylistEditAdapter2.MusicSetViewHolder {

        public PlaylistHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onItemReleased() {
            // Clears the pressed tint back to fully transparent.
            this.itemView.setBackgroundColor(0x00000000);
            // The inherited refreshTask runs once the drag or press ends.
            refreshTask.run();
        }

        @Override
        public void onItemPressed() {
            // Dark themes get a faint white overlay, and light themes a faint black one.
            if (ThemeManager.getInstance().getTheme().isDarkTheme()) {
                this.itemView.setBackgroundColor(0x0dffffff);
            } else {
                this.itemView.setBackgroundColor(0x0d000000);
            }
        }

        @Override
        public void bindCover(MusicSet musicSet, int position) {
            CoverLoader.loadSetCover(albumView, musicSet, ArtworkDefaults.getDefaultForId(musicSet.getId()));
        }
    }
}
