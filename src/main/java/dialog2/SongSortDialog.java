/*
 * Builds a sort menu whose choices are stored through the folder-sort getters and setters of
 * MusicPreferences, with styles "name", "amount" and "date". createItems checks the entry matching
 * the stored style and direction, and onItemSelected turns the tapped title into a style and
 * direction. applySort saves them and calls notifyQueueChanged.
 */
package dialog2;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.MusicPreferences;

import dialog.VerticalDialog.VerticalMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.playback.AudioController;

public class SongSortDialog extends SortableDialogBase {

    public static SongSortDialog newInstance() {
        return new SongSortDialog();
    }

    @Override
    protected List<VerticalMenuItem> createItems() {
        String style = MusicPreferences.getInstance().getFolderSortStyle();
        boolean reverse = MusicPreferences.getInstance().isFolderSortReverse();
        List<VerticalMenuItem> items = new ArrayList<>();
        // Only the two name entries depend on the reverse flag; "amount" and "date" are checked
        // whatever direction is stored.
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title, R.drawable.vector_sort_down, "name".equals(style) && !reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title_reverse, R.drawable.vector_sort_down, "name".equals(style) && reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_track_number, R.drawable.vector_sort_down, "amount".equals(style)));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_add_time, R.drawable.vector_sort_down, "date".equals(style)));
        items.add(VerticalMenuItem.create(R.string.sort_reverse_all, R.drawable.vector_sort_down));
        return items;
    }

    @Override
    protected void onItemSelected(VerticalMenuItem item) {
        dismiss();
        int title = item.getTitleId();
        if (title == R.string.sort_title) {
            applySort("name", false);
        } else if (title == R.string.sort_title_reverse) {
            applySort("name", true);
        } else if (title == R.string.sort_track_number) {
            applySort("amount", false);
        } else if (title == R.string.sort_add_time) {
            applySort("date", false);
        } else if (title == R.string.sort_reverse_all) {
            // A null style leaves the stored style in place, so a stored "date" becomes date in
            // reverse. Picking any other entry sets reverse explicitly.
            applySort(null, !MusicPreferences.getInstance().isFolderSortReverse());
        }
    }

    private void applySort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setFolderSortStyle(style);
        }
        // The direction is always written, so choosing "amount" or "date" after a reverse-all
        // resets it to forward.
        MusicPreferences.getInstance().setFolderSortReverse(reverse);
        AudioController.getInstance().notifyQueueChanged();
    }

}
