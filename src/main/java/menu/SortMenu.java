package menu;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;
import app.ui.util.MusicPreferences;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import popup.BasePopupMenu;
import popup.PopupItem;

import util.AppContext;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing sort choices for one music set; the chosen style and reverse flag are stored per
 * set id, so every set keeps its own order.
 */
public class SortMenu extends BasePopupMenu<BaseActivity> {

    private final MusicSet musicSet;

    private final boolean showSortBy;

    private final boolean asDropDown;

    public SortMenu(BaseActivity baseActivity, MusicSet musicSet) {
        this(baseActivity, musicSet, true);
    }

    public SortMenu(BaseActivity baseActivity, MusicSet musicSet, boolean showSortBy) {
        this(baseActivity, musicSet, showSortBy, false);
    }

    /**
     * The popup content is built by init(), so all fields it reads must be assigned before that
     * call.
     */
    public SortMenu(BaseActivity baseActivity, MusicSet musicSet, boolean showSortBy, boolean asDropDown) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        this.showSortBy = showSortBy;
        this.asDropDown = asDropDown;
        init();
    }

    /**
     * shuffleSort reports false for an empty set; the user then sees a toast and the queue is not
     * told of any change.
     */
    private static void shuffle(final MusicSet set) {
        if (!MusicDatabase.getInstance().shuffleSort(set.getId())) {
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.list_is_empty);
        } else {
            AudioController.getInstance().notifyQueueChanged();
        }
    }

    /**
     * A null style keeps the stored style and changes only the reverse flag. The random style and
     * playlists (id > 0) are handled on a background task; other sets only notify the queue, at
     * once and on the calling thread.
     */
    private static void applySort(String str, boolean z, final MusicSet musicSet) {
        if (str != null) {
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), str);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), z);
        Runnable runnable = null;
        if ("sort".equals(str)) {
            runnable = () -> shuffle(musicSet);
        } else if (musicSet.getId() > 0) {
            // Playlists store their order, so it is written back after resorting
            runnable = new Runnable() {
                public void run() {
                    ArrayList<Music> queryPlaylistMusics = MusicDatabase.getInstance().queryPlaylistMusics(musicSet);
                    MusicDatabase.getInstance().resortPlaylist(queryPlaylistMusics, musicSet.getId());
                    AudioController.getInstance().notifyQueueChanged();
                }
            };
        } else {
            AudioController.getInstance().notifyQueueChanged();
            return;
        }
        BackgroundTask.execute(runnable);
    }

    @Override
    protected void onItemClick(PopupItem item) {
        // Dismissed first, so even ignored items close the popup.
        dismiss();
        int h = item.getId();
        String str = "title";
        // The track-order choice is offered only for set -5; a stray click on it from any other
        // set is ignored.
        if (h == R.string.sort_default) {
            if (this.musicSet.getId() != -5) {
                return;
            }
            str = "track";
        } else if (h == R.string.sort_title) {
            // The two title entries set the reverse flag explicitly; every other style below
            // resets it to false.
            applySort(str, false, this.musicSet);
            return;
        } else if (h == R.string.sort_title_reverse) {
            applySort(str, true, this.musicSet);
            return;
        } else if (h == R.string.sort_year) {
            str = "year";
        } else if (h == R.string.sort_artist) {
            str = "artist";
        } else if (h == R.string.sort_album) {
            str = "album";
        } else if (h == R.string.sort_folder) {
            str = "folder_path";
        } else if (h == R.string.sort_add_time) {
            str = "date";
        } else if (h == R.string.sort_size) {
            str = "size";
        } else if (h == R.string.sort_random) {
            str = "sort";
        } else if (h == R.string.sort_reverse) {
            // Flips the stored flag and keeps the current style.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(this.musicSet.getId()), this.musicSet);
            return;
        } else {
            // Items with no handler, such as the header, do nothing.
            return;
        }
        applySort(str, false, this.musicSet);
    }

    @Override
    public void show(View view) {
        if (this.asDropDown) {
            this.popupWindow.showAsDropDown(view);
        } else {
            super.show(view);
        }
    }

    @Override
    protected List<PopupItem> createItems() {
        String sortStyle = MusicPreferences.getInstance().getSortStyle(this.musicSet.getId());
        boolean isSortReverse = MusicPreferences.getInstance().isSortReverse(this.musicSet.getId());
        ArrayList arrayList = new ArrayList();
        if (this.showSortBy) {
            arrayList.add(PopupItem.createTitle(R.string.sort_by));
        }
        if (this.musicSet.getId() == -5) {
            arrayList.add(PopupItem.createCheckable(R.string.sort_default, "track".equals(sortStyle)));
        }
        // Plain title and reversed title are checked by the reverse flag, so only one of them is
        // ever checked.
        arrayList.add(PopupItem.createCheckable(R.string.sort_title, "title".equals(sortStyle) && !isSortReverse));
        arrayList.add(PopupItem.createCheckable(R.string.sort_title_reverse, "title".equals(sortStyle) && isSortReverse));
        arrayList.add(PopupItem.createCheckable(R.string.sort_year, "year".equals(sortStyle)));
        arrayList.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(sortStyle)));
        arrayList.add(PopupItem.createCheckable(R.string.sort_album, "album".equals(sortStyle)));
        arrayList.add(PopupItem.createCheckable(R.string.sort_folder, "folder_path".equals(sortStyle)));
        arrayList.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(sortStyle)));
        arrayList.add(PopupItem.createCheckable(R.string.sort_size, "size".equals(sortStyle)));
        arrayList.add(PopupItem.createCheckable(R.string.sort_random, "sort".equals(sortStyle)));
        // Reverse is an action rather than a state, so it is never shown checked.
        arrayList.add(PopupItem.of(R.string.sort_reverse));
        return arrayList;
    }
}
