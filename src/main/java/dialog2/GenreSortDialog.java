/*
 * Builds the sort menu for the genre list, keeping the style under the "genre_sort" key and the
 * direction under "genre_sort_reverse" in MusicPreferences. createItems derives the checked entry
 * from those keys, and onItemSelected maps the tapped title to a style and direction. applySort
 * stores them and calls notifyQueueChanged.
 */
package dialog2;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.MusicPreferences;

import dialog.VerticalDialog.VerticalMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.playback.AudioController;

public class GenreSortDialog extends SortableDialogBase {

    public static GenreSortDialog newInstance() {
        return new GenreSortDialog();
    }

    @Override
    protected List<VerticalMenuItem> createItems() {
        // Unset keys fall back to style "genres" and forward order, so on first use the plain
        // title entry is checked.
        String style = MusicPreferences.getInstance().getString("genre_sort", "genres");
        boolean reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
        List<VerticalMenuItem> items = new ArrayList<>();
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title, R.drawable.vector_sort_down, "genres".equals(style) && !reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title_reverse, R.drawable.vector_sort_down, "genres".equals(style) && reverse));
        // Track-count order is checked whatever the reverse flag says.
        items.add(VerticalMenuItem.createCheckable(R.string.sort_track_number, R.drawable.vector_sort_down, "music_count".equals(style)));
        items.add(VerticalMenuItem.create(R.string.sort_reverse_all, R.drawable.vector_sort_down));
        return items;
    }

    @Override
    protected void onItemSelected(VerticalMenuItem item) {
        dismiss();
        int title = item.getTitleId();
        if (title == R.string.sort_title) {
            applySort("genres", false);
        } else if (title == R.string.sort_title_reverse) {
            applySort("genres", true);
        } else if (title == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (title == R.string.sort_reverse_all) {
            // Flips only the direction and keeps the stored style, because the style passed is
            // null. The read here must use the same default, false, as createItems.
            applySort(null, !MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false));
        }
    }

    private void applySort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().putString("genre_sort", style);
        }
        MusicPreferences.getInstance().putBoolean("genre_sort_reverse", reverse);
        AudioController.getInstance().notifyQueueChanged();
    }

}
