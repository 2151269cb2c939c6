/*
 * Builds the sort menu for the artist list and stores the chosen order in MusicPreferences.
 * createItems reads the stored style and reverse flag to decide which entry shows as checked.
 * onItemSelected maps the tapped title to a style and direction, and applySort writes both and
 * then calls AudioController.notifyQueueChanged.
 */
package dialog2;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.MusicPreferences;

import dialog.VerticalDialog.VerticalMenuItem;

import java.util.ArrayList;
import java.util.List;

import app.playback.AudioController;

public class ArtistSortDialog extends SortableDialogBase {

    public static ArtistSortDialog newInstance() {
        return new ArtistSortDialog();
    }

    @Override
    protected List<VerticalMenuItem> createItems() {
        String style = MusicPreferences.getInstance().getArtistSortStyle();
        boolean reverse = MusicPreferences.getInstance().isArtistSortReverse();
        List<VerticalMenuItem> items = new ArrayList<>();
        // The two title entries are checked only for style "artist" with the matching direction.
        // The count entries ignore the reverse flag, so after a reverse-all on "album_count" that
        // entry stays checked.
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title, R.drawable.vector_sort_down, "artist".equals(style) && !reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_title_reverse, R.drawable.vector_sort_down, "artist".equals(style) && reverse));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_track_number, R.drawable.vector_sort_down, "music_count".equals(style)));
        items.add(VerticalMenuItem.createCheckable(R.string.sort_album_number, R.drawable.vector_sort_down, "album_count".equals(style)));
        items.add(VerticalMenuItem.create(R.string.sort_reverse_all, R.drawable.vector_sort_down));
        return items;
    }

    @Override
    protected void onItemSelected(VerticalMenuItem item) {
        dismiss();
        int title = item.getTitleId();
        if (title == R.string.sort_title) {
            applySort("artist", false);
        } else if (title == R.string.sort_title_reverse) {
            applySort("artist", true);
        } else if (title == R.string.sort_track_number) {
            applySort("music_count", false);
        } else if (title == R.string.sort_album_number) {
            applySort("album_count", false);
        } else if (title == R.string.sort_reverse_all) {
            // Passing a null style keeps the stored style and only flips the direction. Every
            // other entry sets reverse explicitly: true for the reversed title, false otherwise.
            applySort(null, !MusicPreferences.getInstance().isArtistSortReverse());
        }
    }

    private void applySort(String style, boolean reverse) {
        if (style != null) {
            MusicPreferences.getInstance().setArtistSortStyle(style);
        }
        MusicPreferences.getInstance().setArtistSortReverse(reverse);
        // Runs after both preference writes, so the notification comes once the new style and
        // direction are stored.
        AudioController.getInstance().notifyQueueChanged();
    }

}
