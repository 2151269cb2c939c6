/*
 * Shows the player's queue as a list, highlights the playing row and puts position over total in
 * the title. onPlayerReady and onActivityResult reload the rows from AudioController's play list
 * and find the current track again. onMusicChanged only moves the highlight. A touch on the album
 * art starts a drag, and moves reported to onItemMove swap entries in both the adapter's list and
 * AudioController. On release the queue is saved and redrawn, and a PositionEvent is sent if
 * anything moved.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import app.menu.DialogData;

import app.ui.util.PulseAnimator;
import app.ui.util.ToolbarUtils;

import app.ui2.RecyclerEmptyModel;

import drag.DragSortHelper;
import drag.ItemMoveListener;
import drag.PressableItem;
import recycler.SectionAdapter;

import dialog2.CommonDialog;
import dialog2.MusicMenuDialog;

import events.PositionEvent;

import theme.Theme;
import app.theme.ThemeManager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;
import com.prisario.music.view.swipemenulib.SwipeMenuLayout;

import java.util.Collections;
import java.util.List;

import app.ui.util.ColorUtils;
import util.StatusBarUtil;
import util.ToastUtils;

public class ActivityPlayQueue extends BaseActivity implements Toolbar.OnMenuItemClickListener {
    private Toolbar toolbar;
    private RecyclerEmptyModel emptyStateView;
    private MusicRecyclerView recyclerView;
    private WrapContentLinearLayoutManager layoutManager;
    private RecyclerLocationView locationView;
    private PlayQueueAdapter adapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set by onItemMove when a swap is applied and cleared on press and on release, so
     * onItemReleased sends a PositionEvent only after a press that actually moved a row.
     */
    private boolean orderChanged;

    // Retries until the RecyclerView has finished its layout pass
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Any pending copy of this runnable is removed before it is posted again 100 ms later,
            // so at most one retry is ever queued.
            if (recyclerView.isComputingLayout()) {
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The value of getCurrentIndex() is used as the zero-based row of the current track, here and in
     * updateTitle and onBindItem. The list is scrolled so that row sits at the top.
     */
    private void scrollToPlaying() {
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        layoutManager.setStackFromEnd(false);
    }

    /**
     * Title shows the 1-based playing row over the total. For example, getCurrentIndex() 3 with 10
     * rows gives "(4/10)", and an empty list gives "(0/0)".
     */
    private void updateTitle() {
        int itemCount = adapter.getItemCount();
        int current = AudioController.getInstance().getCurrentIndex();
        // The location view gets the zero-based index before it is turned into the 1-based display
        // value.
        locationView.setPosition(current);
        current = itemCount == 0 ? 0 : current + 1;
        toolbar.setTitle(getString(R.string.playing_queue) + "(" + current + "/" + itemCount + ")");
        // This only hides the location view; nothing in this method shows it again when rows come
        // back.
        if (itemCount == 0) locationView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Only the title is refreshed here; the rows keep their data.
        updateTitle();
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null track is ignored, so the highlight and title stay as they were. refreshPlaying
        // finds the track with indexOf, so it relies on Music equality and takes the first match.
        if (music != null) {
            adapter.refreshPlaying(music);
            updateTitle();
        }
    }

    @Override
    public void onPlayerReady() {
        // setMusics resets playingPosition to -1, so refreshPlaying must come after it to find the
        // current track's row again.
        adapter.setMusics(AudioController.getInstance().getPlayList(false));
        adapter.refreshPlaying(AudioController.getInstance().getCurrentMusic());
        updateTitle();
        if (adapter.getItemCount() == 0) {
            emptyStateView.showEmptyView();
        } else {
            emptyStateView.showRecyclerView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the reload from onPlayerReady, whatever the request or result code.
        adapter.setMusics(AudioController.getInstance().getPlayList(false));
        adapter.refreshPlaying(AudioController.getInstance().getCurrentMusic());
        updateTitle();
        if (adapter.getItemCount() == 0) {
            emptyStateView.showEmptyView();
        } else {
            emptyStateView.showRecyclerView();
        }
    }

    @Override
    protected void onDestroy() {
        if (locationView != null) {
            // The location view is detached from the list before the base class tears down, and
            // the null check covers the case where initViews did not set it.
            locationView.detachRecyclerView(recyclerView);
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Both actions need a non-empty queue. When it is empty, either branch falls through to
        // the shared empty-list toast below, and every path returns false.
        int id = menuItem.getItemId();
        if (id == R.id.clear_playing_queue) {
            if (adapter.getItemCount() != 0) {
                CommonDialog.newInstanceWithData(4, new DialogData().setMusicSet(new MusicSet(-9)))
                        .show(getSupportFragmentManager(), null);
                return false;
            }
        } else if (id == R.id.add_song_to) {
            if (adapter.getItemCount() != 0) {
                // Hands the whole queue to the playlist picker.
                ActivityPlaylistSelect.startWithMusics(this, AudioController.getInstance().getPlayList(false));
                return false;
            }
        } else {
            // Other menu items return without the toast.
            return false;
        }
        ToastUtils.showToast(this, R.string.list_is_empty);
        return false;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarPadding(view.findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.playing_queue);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.now_playing_menu);
        toolbar.setOnMenuItemClickListener(this);
        ToolbarUtils.enableTitleAutoSize(toolbar);
        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        // With auto-measure off and setHasFixedSize on, the list does not resize itself when rows
        // change.
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new PlayQueueAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);
        locationView = findViewById(R.id.recyclerview_location);
        locationView.attachRecyclerView(recyclerView);
        locationView.setAllowShown(true);
        // Wraps the list and the empty-layout stub so that onPlayerReady can switch between them.
        emptyStateView = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // Drag is turned off on the helper. Row drags are started explicitly from the album art's
        // onTouch through startDrag.
        DragSortHelper dragSortHelper = new DragSortHelper(null);
        dragSortHelper.setDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragSortHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // onPlayerReady needs the adapter, toolbar, location view and empty-state view set above.
        // scrollToPlaying runs after it so that the rows exist.
        onPlayerReady();
        scrollToPlaying();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_queue_list;
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        // The adapter is null until initViews runs, hence the check. A full rebind makes
        // onBindItem reapply the theme to every bound row.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the queue rows and the row index of the playing highlight. playingPosition is -1 when
     * nothing is highlighted and follows swaps; full binds compare with AudioController's current
     * index instead.
     */
    private class PlayQueueAdapter extends SectionAdapter implements ItemMoveListener {
        private LayoutInflater inflater;
        private List<Music> musics;
        /**
         * These three colors are read from the theme once, when the adapter is built.
         */
        private int playingColor;
        private int normalTitleColor;
        private int normalArtistColor;
        private int playingPosition = -1;

        public PlayQueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            Theme theme = ThemeManager.getInstance().getTheme();
            playingColor = theme.getPlayingColor();
            normalTitleColor = theme.getTitleColor();
            normalArtistColor = theme.getArtistColor();
        }

        @Override
        public void onItemMove(int fromPos, int toPos) {
            // A null list or an index outside the rows is ignored; each bound is checked against
            // getItemCount.
            if (musics == null || fromPos <= -1 || fromPos >= getItemCount()
                    || toPos <= -1 || toPos >= getItemCount()) return;
            // The highlight follows the swapped track. With playing at 2, swapping 2 and 3 moves
            // it to 3, and swapping 1 and 2 moves it to 1.
            if (playingPosition == fromPos) {
                playingPosition = toPos;
            } else if (playingPosition == toPos) {
                playingPosition = fromPos;
            }
            // The local list and AudioController's queue are swapped with the same indices so that
            // their order stays the same.
            Collections.swap(musics, fromPos, toPos);
            AudioController.getInstance().swapMusic(fromPos, toPos);
            orderChanged = true;
        }

        @Override
        public int getCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public void onBindItem(SectionAdapter.SectionViewHolder holder, int position) {
            // The theme is applied to the row first; setPlayingState then overrides the title and
            // artist colors.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            PlayQueueHolder itemHolder = (PlayQueueHolder) holder;
            Music music = musics.get(position);
            itemHolder.favouriteView.setSelected(music.isFavorite());
            itemHolder.titleView.setText(music.getTitle());
            itemHolder.artistView.setText(music.getArtist());
            // The playing check uses AudioController's current index, not playingPosition.
            itemHolder.setPlayingState(position == AudioController.getInstance().getCurrentIndex());
            itemHolder.music = music;
        }

        @Override
        public void onBindViewHolder(SectionAdapter.SectionViewHolder holder, int position,
                                     List<Object> payloads) {
            // Partial rebind that only refreshes the playing highlight
            if (payloads.contains("updateState")) {
                ((PlayQueueHolder) holder).setPlayingState(position == playingPosition);
            } else {
                // Any other payload set, including an empty one, takes the base adapter's full
                // bind path.
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public PlayQueueHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new PlayQueueHolder(inflater.inflate(R.layout.fragment_play_list_item, parent, false));
        }

        /**
         * Passing null is allowed. getCount then reports 0.
         */
        public void setMusics(List<Music> musics) {
            this.musics = musics;
            playingPosition = -1;
            notifyDataSetChanged();
        }

        public void setPlayingPosition(int position) {
            // Setting the same position sends nothing. Otherwise the old and new rows are each
            // rebound with the updateState payload if they are in range: moving from 2 to 5 with
            // 10 rows rebinds rows 2 and 5, and moving to -1 rebinds only the old row.
            if (playingPosition == position) return;
            int oldPlaying = playingPosition;
            playingPosition = position;
            if (oldPlaying >= 0 && oldPlaying < getItemCount()) {
                notifyItemChanged(oldPlaying, "updateState");
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position, "updateState");
            }
        }

        void refreshPlaying(Music music) {
            // A null or empty list, or a track that indexOf does not find, clears the highlight
            // with -1.
            setPlayingPosition(musics == null || musics.isEmpty() ? -1 : musics.indexOf(music));
        }
    }

    /**
     * One queue row. Clicks on the content, delete, menu and favourite views all go to onClick,
     * and a touch on the album art starts a drag. music is set on each full bind and is the track
     * these actions use.
     */
    public class PlayQueueHolder extends SectionAdapter.SectionViewHolder implements PressableItem,
            View.OnClickListener, View.OnTouchListener {
        SwipeMenuLayout swipeLayout;
        View contentView;
        View deleteButton;
        ImageView albumView;
        ImageView menuButton;
        ImageView favouriteView;
        TextView titleView;
        TextView artistView;
        PlayStateView playStateView;
        Music music;

        public PlayQueueHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe_layout);
            contentView = itemView.findViewById(R.id.item_view);
            deleteButton = itemView.findViewById(R.id.btnDelete);
            albumView = itemView.findViewById(R.id.musicplay_list_item_album);
            menuButton = itemView.findViewById(R.id.musicplay_list_item_menu);
            favouriteView = itemView.findViewById(R.id.musicplay_list_item_favourite);
            titleView = itemView.findViewById(R.id.musicplay_list_item_title);
            artistView = itemView.findViewById(R.id.musicplay_list_item_artist);
            playStateView = itemView.findViewById(R.id.musicplay_list_item_state);
            contentView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            albumView.setOnTouchListener(this);
            menuButton.setOnClickListener(this);
            favouriteView.setOnClickListener(this);
            Drawable drawable;
            // The favourite icon's two drawables are chosen once, by the theme's lightness, when
            // the holder is created; onBindItem's selected state picks between them.
            if (ThemeManager.getInstance().getTheme().isLight()) {
                drawable = ColorUtils.createStateList(ActivityPlayQueue.this, new int[]{
                        R.drawable.vector_favourite_default_black, R.drawable.vector_favourite_select});
                favouriteView.setImageDrawable(drawable);
            } else {
                drawable = ColorUtils.createStateList(ActivityPlayQueue.this, new int[]{
                        R.drawable.vector_favourite_default, R.drawable.vector_favourite_select});
                favouriteView.setImageDrawable(drawable);
            }
        }

        @Override
        public void onItemReleased() {
            // Undoes the dimming from onItemPressed, then saves the queue and refreshes the title.
            itemView.setAlpha(1);
            AudioController.getInstance().scheduleQueueSave();
            updateTitle();
            // In random mode the rows are reloaded from getPlayList(false) and the highlight is
            // found again.
            if (AudioController.getInstance().getPlayMode().isRandom()) {
                onPlayerReady();
            }
            AudioController.getInstance().updateWidget();
            // This is run directly rather than posted; it reschedules itself while a layout pass
            // is running.
            refreshRunnable.run();
            // The flag is cleared before the event is sent, so there is one event per press that
            // swapped at least once.
            if (orderChanged) {
                orderChanged = false;
                AudioController.getInstance().notifyListeners(new PositionEvent(0));
            }
        }

        @Override
        public void onItemPressed() {
            // Clears the swap flag so onItemReleased can tell whether this press moved anything,
            // and dims the row while it is held.
            orderChanged = false;
            itemView.setAlpha(0.8f);
        }

        public void setPlayingState(boolean playing) {
            // Only the playing row shows the play-state view and the favourite icon; every other
            // row hides the favourite entirely.
            if (playing) {
                titleView.setTextColor(adapter.playingColor);
                artistView.setTextColor(adapter.playingColor);
                playStateView.setVisibility(true);
                favouriteView.setVisibility(View.VISIBLE);
            } else {
                titleView.setTextColor(adapter.normalTitleColor);
                artistView.setTextColor(adapter.normalArtistColor);
                playStateView.setVisibility(false);
                favouriteView.setVisibility(View.GONE);
            }
        }

        public void deleteItem() {
            // The swipe menu is closed before the track is removed from the player's queue.
            swipeLayout.closeMenu();
            AudioController.getInstance().removeMusic(music);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicMenuDialog.newInstance(music).show(getSupportFragmentManager(), null);
            } else if (favouriteView == v) {
                // The pulse runs only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    PulseAnimator.getInstance().pulse(v);
                }
            } else if (v == contentView) {
                // Passes a null list together with this row's adapter position.
                AudioController.getInstance().setMusicList(null, getAdapterPosition());
            } else if (v == deleteButton) {
                deleteItem();
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches are ignored while the list lays out or animates. On ACTION_DOWN the drag
            // starts and the event is consumed; other actions return false.
            if (recyclerView.isComputingLayout()
                    || recyclerView.getItemAnimator().isRunning()) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    itemTouchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }
    }
}
