/*
 * Popup menu for choosing how a music set is ordered. createItems builds the options and checks
 * the one that matches the stored sort style and reverse flag. onItemClick maps the chosen option
 * to a style and stores it through applySort, which then reorders. Random order is shuffled in the
 * database, sets with a positive id are resorted and saved in the background, and other sets only
 * notify the play queue.
 */
package menu;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;
import app.ui.util.MusicPreferences;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;

import popup.BasePopupMenu;
import popup.PopupItem;

import util.AppContext;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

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
     * The shorter constructors default showSortBy to true and asDropDown to false; all fields are
     * assigned before init() runs.
     */
    public SortMenu(BaseActivity baseActivity, MusicSet musicSet, boolean showSortBy, boolean asDropDown) {
        super(baseActivity, false);
        this.musicSet = musicSet;
        this.showSortBy = showSortBy;
        this.asDropDown = asDropDown;
        init();
    }

    private static void shuffle(final MusicSet set) {
        // When shuffleSort returns false, an empty-list toast is shown and the queue is not
        // notified.
        if (!MusicDatabase.getInstance().shuffleSort(set.getId())) {
            ToastUtils.show(AppContext.getInstance().getContext(), R.string.list_is_empty);
        } else {
            AudioController.getInstance().notifyQueueChanged();
        }
    }

    /**
     * A null style keeps the stored style and only updates the reverse flag. For example,
     * reversing a set stored as "sort" does not reshuffle, because the null style skips the
     * shuffle branch.
     */
    private static void applySort(String sortStyle, boolean reverse, final MusicSet musicSet) {
        if (sortStyle != null) {
            MusicPreferences.getInstance().setSortStyle(musicSet.getId(), sortStyle);
        }
        MusicPreferences.getInstance().setSortReverse(musicSet.getId(), reverse);
        Runnable runnable = null;
        // Random order needs the shuffle whatever the set id.
        if ("sort".equals(sortStyle)) {
            runnable = () -> shuffle(musicSet);
        } else if (musicSet.getId() > 0) {
            // Playlists store their order, so it is written back after resorting
            runnable = new Runnable() {
                public void run() {
                    MusicDatabase.getInstance().resortPlaylist(MusicDatabase.getInstance().queryPlaylistMusics(musicSet), musicSet.getId());
                    AudioController.getInstance().notifyQueueChanged();
                }
            };
        } else {
            // Sets with id 0 or below have no stored order to rewrite, so the queue is notified at
            // once on the calling thread and no background task is queued.
            AudioController.getInstance().notifyQueueChanged();
            return;
        }
        BackgroundTask.execute(runnable);
    }

    @Override
    protected void onItemClick(PopupItem item) {
        dismiss();
        int id = item.getId();
        // "title" is the starting value, so the two title options can pass it as it is.
        String sortStyle = "title";
        if (id == R.string.sort_default) {
            // This option is only listed for set -5 (see createItems); for any other set the click
            // does nothing.
            if (this.musicSet.getId() != -5) {
                return;
            }
            sortStyle = "track";
        } else if (id == R.string.sort_title) {
            applySort(sortStyle, false, this.musicSet);
            return;
        } else if (id == R.string.sort_title_reverse) {
            applySort(sortStyle, true, this.musicSet);
            return;
        } else if (id == R.string.sort_year) {
            sortStyle = "year";
        } else if (id == R.string.sort_artist) {
            sortStyle = "artist";
        } else if (id == R.string.sort_album) {
            sortStyle = "album";
        } else if (id == R.string.sort_folder) {
            sortStyle = "folder_path";
        } else if (id == R.string.sort_add_time) {
            sortStyle = "date";
        } else if (id == R.string.sort_size) {
            sortStyle = "size";
        } else if (id == R.string.sort_random) {
            sortStyle = "sort";
        } else if (id == R.string.sort_reverse) {
            // Flips the stored reverse flag and keeps the current style.
            applySort(null, !MusicPreferences.getInstance().isSortReverse(this.musicSet.getId()), this.musicSet);
            return;
        } else {
            return;
        }
        // Every style chosen through this path resets reverse to false.
        applySort(sortStyle, false, this.musicSet);
    }

    @Override
    public void show(View view) {
        // Drop-down mode anchors the popup below the view; otherwise the base class places it.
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
        ArrayList items = new ArrayList();
        if (this.showSortBy) {
            items.add(PopupItem.createTitle(R.string.sort_by));
        }
        if (this.musicSet.getId() == -5) {
            items.add(PopupItem.createCheckable(R.string.sort_default, "track".equals(sortStyle)));
        }
        // Only the two title options read the reverse flag; other styles stay checked either way,
        // and the reverse option is a plain, uncheckable item.
        items.add(PopupItem.createCheckable(R.string.sort_title, "title".equals(sortStyle) && !isSortReverse));
        items.add(PopupItem.createCheckable(R.string.sort_title_reverse, "title".equals(sortStyle) && isSortReverse));
        items.add(PopupItem.createCheckable(R.string.sort_year, "year".equals(sortStyle)));
        items.add(PopupItem.createCheckable(R.string.sort_artist, "artist".equals(sortStyle)));
        items.add(PopupItem.createCheckable(R.string.sort_album, "album".equals(sortStyle)));
        items.add(PopupItem.createCheckable(R.string.sort_folder, "folder_path".equals(sortStyle)));
        items.add(PopupItem.createCheckable(R.string.sort_add_time, "date".equals(sortStyle)));
        items.add(PopupItem.createCheckable(R.string.sort_size, "size".equals(sortStyle)));
        items.add(PopupItem.createCheckable(R.string.sort_random, "sort".equals(sortStyle)));
        items.add(PopupItem.of(R.string.sort_reverse));
        return items;
    }
}
