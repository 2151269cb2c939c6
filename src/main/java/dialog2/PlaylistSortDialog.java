/*
 * Sort menu for the playlist list, backed by two preferences: the style under "playlist_sort" and
 * a reverse flag under "playlist_sort_reverse". createItems marks the stored choice.
 * onItemSelected maps the chosen item to a style and flag, writes them, and tells AudioController
 * the queue changed.
 */
package dialog2;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.ui.util.MusicPreferences;

import dialog.VerticalDialog;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSortDialog extends SortableDialogBase {

    public static PlaylistSortDialog newInstance() {
        return new PlaylistSortDialog();
    }

    /**
     * A null style leaves the stored style untouched, while the reverse flag is always written.
     * notifyQueueChanged then lets listeners pick up the new order.
     */
    private void applySort(String sortStyle, boolean reverse) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().putString("playlist_sort", sortStyle);
        }
        MusicPreferences.getInstance().putBoolean("playlist_sort_reverse", reverse);
        AudioController.getInstance().notifyQueueChanged();
    }

    @Override
    protected List<VerticalDialog.VerticalMenuItem> createItems() {
        // Defaults are "default" and false when nothing is stored.
        String style = MusicPreferences.getInstance().getString("playlist_sort", "default");
        boolean reverse = MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false);

        ArrayList<VerticalDialog.VerticalMenuItem> items = new ArrayList<>();
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_default, R.drawable.vector_sort_down, "default".equals(style)));
        // Only "name" has separate forward and reverse items. The default, date and amount items
        // are checked whatever the flag is.
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_title, R.drawable.vector_sort_down, "name".equals(style) && !reverse));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_title_reverse, R.drawable.vector_sort_down, "name".equals(style) && reverse));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_add_time, R.drawable.vector_sort_down, "date".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_track_number, R.drawable.vector_sort_down, "amount".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.create(R.string.sort_reverse_all, R.drawable.vector_sort_down));
        return items;
    }

    @Override
    protected void onItemSelected(VerticalDialog.VerticalMenuItem item) {
        dismiss();
        int title = item.getTitle();
        String sortStyle;

        // Choosing default, add time or track number resets reverse to false through the applySort
        // call at the end.
        if (title == R.string.sort_default) {
            sortStyle = "default";
        } else if (title == R.string.sort_title) {
            applySort("name", false);
            return;
        } else if (title == R.string.sort_title_reverse) {
            applySort("name", true);
            return;
        } else if (title == R.string.sort_track_number) {
            sortStyle = "amount";
        } else if (title == R.string.sort_add_time) {
            sortStyle = "date";
        } else {
            // Reverse-all flips the stored flag and keeps the style, so "date"/false becomes
            // "date"/true. Any other title changes nothing.
            if (title == R.string.sort_reverse_all) {
                applySort(null, !MusicPreferences.getInstance().getBoolean("playlist_sort_reverse", false));
            }
            return;
        }
        applySort(sortStyle, false);
    }
}
