/*
 * Sort menu for one music set, storing style and reverse flag per set id in MusicPreferences.
 * readArguments loads the set, createItems builds the menu with the current choice checked, and
 * onItemSelected maps the item to a style string. applySort saves the preferences and then
 * shuffles, re-sorts the stored playlist in the background, or only notifies AudioController.
 */
package dialog2;

import android.os.Bundle;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;
import app.ui.util.MusicPreferences;

import com.prisario.music.entity.MusicSet;

import dialog.VerticalDialog;

import util.AppContext;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SortMusicSetDialog extends SortableDialogBase {

    /**
     * Set in readArguments. createItems and onItemSelected both dereference it, so it must be read
     * first.
     */
    private MusicSet musicSet;

    public static SortMusicSetDialog newInstance(MusicSet musicSet) {
        SortMusicSetDialog dialog = new SortMusicSetDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("musicSet", musicSet);
        dialog.setArguments(bundle);
        return dialog;
    }

    private static void shuffle(MusicSet set) {
        // A false result from shuffleSort shows list_is_empty and skips the notification.
        if (!MusicDatabase.getInstance().shuffleSort(set.getId())) {
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.list_is_empty);
        } else {
            AudioController.getInstance().notifyQueueChanged();
        }
    }

    private static void applySort(String sortStyle, boolean reverse, final MusicSet set) {
        // A null style, from the reverse toggle, keeps the stored style.
        if (sortStyle != null) {
            MusicPreferences.getInstance().setSortStyle(set.getId(), sortStyle);
        }
        MusicPreferences.getInstance().setSortReverse(set.getId(), reverse);

        Runnable runnable;
        // The random check comes before the id check, so a shuffle is queued for any id, including
        // ids of zero or below.
        if ("sort".equals(sortStyle)) {
            runnable = () -> shuffle(set);

        } else if (set.getId() <= 0) {
            AudioController.getInstance().notifyQueueChanged();
            return;

        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    // For positive ids, reads the playlist's songs and writes the order back with
                    // resortPlaylist, then notifies. Both steps run on BackgroundTask.
                    MusicDatabase.getInstance().resortPlaylist(MusicDatabase.getInstance().queryPlaylistMusics(set), set.getId());
                    AudioController.getInstance().notifyQueueChanged();
                }
            };
        }
        BackgroundTask.execute(runnable);
    }

    @Override
    protected List<VerticalDialog.VerticalMenuItem> createItems() {
        String style = MusicPreferences.getInstance().getSortStyle(musicSet.getId());
        boolean reverse = MusicPreferences.getInstance().isSortReverse(musicSet.getId());
        ArrayList<VerticalDialog.VerticalMenuItem> items = new ArrayList<>();
        // The track-order item is offered only for set -5; onItemSelected ignores it for any
        // other set.
        if (this.musicSet.getId() == -5) {
            items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_default, R.drawable.vector_sort_down, "track".equals(style)));
        }
        // Only "title" has separate forward and reverse items. The other style items are checked
        // regardless of the flag.
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_title, R.drawable.vector_sort_down, "title".equals(style) && !reverse));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_title_reverse, R.drawable.vector_sort_down, "title".equals(style) && reverse));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_year, R.drawable.vector_sort_down, "year".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_artist, R.drawable.vector_sort_down, "artist".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_album, R.drawable.vector_sort_down, "album".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_folder, R.drawable.vector_sort_down, "folder_path".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_add_time, R.drawable.vector_sort_down, "date".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_size, R.drawable.vector_sort_down, "size".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.createSelected(R.string.sort_random, R.drawable.vector_sort_down, "sort".equals(style)));
        items.add(VerticalDialog.VerticalMenuItem.create(R.string.sort_reverse, R.drawable.vector_sort_down));
        return items;
    }

    @Override
    protected void onItemSelected(VerticalDialog.VerticalMenuItem item) {
        dismiss();
        int title = item.getTitle();
        // Every item except the reverse toggle writes reverse as false. Title-reverse is the
        // exception and writes true.
        if (title == R.string.sort_default) {
            if (this.musicSet.getId() != -5) {
                return;
            }
            applySort("track", false, this.musicSet);
        } else if (title == R.string.sort_title) {
            applySort("title", false, this.musicSet);
        } else if (title == R.string.sort_title_reverse) {
            applySort("title", true, this.musicSet);
        } else if (title == R.string.sort_year) {
            applySort("year", false, this.musicSet);
        } else if (title == R.string.sort_artist) {
            applySort("artist", false, this.musicSet);
        } else if (title == R.string.sort_album) {
            applySort("album", false, this.musicSet);
        } else if (title == R.string.sort_folder) {
            applySort("folder_path", false, this.musicSet);
        } else if (title == R.string.sort_add_time) {
            applySort("date", false, this.musicSet);
        } else if (title == R.string.sort_size) {
            applySort("size", false, this.musicSet);
        } else if (title == R.string.sort_random) {
            applySort("sort", false, this.musicSet);
        } else if (title == R.string.sort_reverse) {
            // Flips the flag and keeps the style. For id 12 stored as "year"/false this writes
            // true and queues a re-sort. "sort".equals(null) is false, so a shuffled set is not
            // reshuffled by the toggle.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(this.musicSet.getId()), this.musicSet);
        }
    }

    @Override
    public void readArguments(Bundle bundle) {
        // The bundle is used without a null check.
        this.musicSet = bundle.getParcelable("musicSet");
    }
}
