/*
 * Builds the album sort menu from the stored style and reverse flag and marks the current choice.
 * On a pick it writes the new order to MusicPreferences and notifies AudioController.
 */
package dialog2;

import java.util.ArrayList;
import java.util.List;

import app.playback.AudioController;
import app.ui.util.MusicPreferences;
import audio.mediaplayer.ipod.musicplayer.R;

/**
 * Sort menu for the album list. The order is stored as a style key plus a reverse flag in
 * MusicPreferences.
 */
public class SortDialog extends SortableDialogBase {

    public static SortDialog newInstance() {
        return new SortDialog();
    }

    @Override
    protected List<VerticalMenuItem> createItems() {
        String style = MusicPreferences.getInstance().getAlbumSortStyle();
        boolean reverse = MusicPreferences.getInstance().isAlbumSortReverse();
        List<VerticalMenuItem> items = new ArrayList<>();
        // Only the two title entries look at the reverse flag; the artist, track count and year
        // rows are checked by style alone.
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title, R.drawable.vector_sort_down, "album".equals(style) && !reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title_reverse, R.drawable.vector_sort_down, "album".equals(style) && reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_artist, R.drawable.vector_sort_down, "artist".equals(style)));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_track_number, R.drawable.vector_sort_down, "music_count".equals(style)));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_year, R.drawable.vector_sort_down, "year".equals(style)));
        // The last row is not checkable; it flips the reverse flag without changing the style.
        items.add(VerticalMenuItem.create(R.string.sort_reverse_all, R.drawable.vector_sort_down));
        return items;
    }

    @Override
    protected void onItemSelected(VerticalMenuItem item) {
        dismiss();
        int title = item.getTitleId();
        // Dispatch is by title string id, so each title used in createItems must appear here and
        // be unique among the items.
        if (title == R.string.sort_title) {
            applySort("album", false);
        } else if (title == R.string.sort_title_reverse) {
            applySort("album", true);
        } else if (title == R.string.sort_artist) {
            applySort("artist", false);
        } else if (title == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (title == R.string.sort_year) {
            applySort("year", false);
        } else if (title == R.string.sort_reverse_all) {
            // Passes null so the stored style stays and only the reverse flag is inverted.
            applySort(null, !MusicPreferences.getInstance().isAlbumSortReverse());
        }
    }

    static void applySort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setAlbumSortStyle(style);
        }
        // Every call rewrites the reverse flag, so picking artist, track count or year also turns
        // reverse off.
        MusicPreferences.getInstance().setAlbumSortReverse(reverse);
        // Listeners are told only after both preferences are written, so they read the new order.
        AudioController.getInstance().notifyQueueChanged();
    }
}
