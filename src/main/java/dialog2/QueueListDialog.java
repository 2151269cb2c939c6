/*
 * Shows the playback queue in a sheet, with a "(current/total)" counter, per-row play, favourite
 * and remove actions, drag reordering, and buttons to add the queue to a playlist or clear it.
 * createContentView builds the RecyclerView, attaches an ItemTouchHelper, registers the dialog as
 * an AudioController listener and loads the list through onPlayerReady. The listener is removed
 * again in onDestroyView. QueueAdapter holds AudioController's play list. Its onItemMove swaps the
 * local list and calls AudioController.swapMusic so the two stay in the same order. When the
 * dragged row is let go, onItemReleased rebinds every row and, if anything moved, sends one
 * PositionEvent.
 */
package dialog2;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.MusicUtils;
import app.ui.util.PulseAnimator;
import app.ui2.RecyclerEmptyModel;
import app.menu.DialogData;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import drag.DragSortHelper;
import drag.ItemMoveListener;
import drag.PressableItem;
import recycler.SectionAdapter;

import events.PositionEvent;

import app.ui.util.ColorUtils;
import util.ScreenUtils;
import util.ToastUtils;

import theme.Theme;
import app.theme.ThemeManager;

import dialog.ColorThemedDialog;

import java.util.Collections;
import java.util.List;

public class QueueListDialog extends ColorThemedDialog implements View.OnClickListener {

    public static QueueListDialog newInstance() {
        return new QueueListDialog();
    }

    private QueueAdapter adapter;
    private MusicRecyclerView recyclerView;
    private ItemTouchHelper itemTouchHelper;
    private TextView positionText;
    private WrapContentLinearLayoutManager layoutManager;

    /**
     * Set by onItemMove, cleared when a row is pressed and read on release, so at most one
     * PositionEvent goes out per drag.
     */
    private boolean listChanged;
    // Refreshes the list, retrying later while the RecyclerView is still computing its layout.
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (!recyclerView.isComputingLayout()) {
                adapter.notifyDataSetChanged();
            } else {
                // Removing pending copies first keeps at most one retry queued, however often
                // run() is called during a layout pass.
                recyclerView.removeCallbacks(this);
                recyclerView.postDelayed(this, 100);
            }
        }
    };
    private RecyclerEmptyModel emptyViewHelper;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_queue_list, null);
        positionText = rootView.findViewById(R.id.position);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new QueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        emptyViewHelper = new RecyclerEmptyModel(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        // Long-press dragging is off; drags start only from the menu button's onTouch, which calls
        // startDrag.
        DragSortHelper dragSortHelper = new DragSortHelper(null);
        dragSortHelper.setLongPressDragEnabled(false);
        itemTouchHelper = new ItemTouchHelper(dragSortHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        rootView.findViewById(R.id.current_list_close).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_add).setOnClickListener(this);
        rootView.findViewById(R.id.current_list_delete).setOnClickListener(this);

        AudioController.getInstance().addListener(this);
        // Loads the list and counter at once, so the sheet does not open empty until the first
        // player callback.
        onPlayerReady();
        onRefresh();
        return rootView;
    }

    @Override
    public void onMusicChanged(Music music) {
        // A null song is ignored, leaving the highlight and counter as they were.
        if (music != null) {
            adapter.updatePlayingPosition(music);
            int count = adapter.getItemCount();
            // getCurrentIndex() is used as the current row's index, as in onBindItem and onResume. An
            // index of 4 with 12 rows shows "(5/12)", and an empty list shows "(0/0)".
            int current = count == 0 ? 0 : (AudioController.getInstance().getCurrentIndex() + 1);
            positionText.setText("(" + current + "/" + count + ")");
        }
    }

    @Override
    public void onPlayerReady() {
        // setMusicList resets playingPosition to -1, and the next line searches the new list for
        // the current song.
        adapter.setMusicList(AudioController.getInstance().getPlayList(false));
        adapter.updatePlayingPosition(AudioController.getInstance().getCurrentMusic());
        int count = adapter.getItemCount();
        int current = count == 0 ? 0 : (AudioController.getInstance().getCurrentIndex() + 1);
        positionText.setText("(" + current + "/" + count + ")");
        // Only this method switches between the empty view and the list; onMusicChanged leaves
        // that state alone.
        if (adapter.getItemCount() == 0) {
            emptyViewHelper.showEmptyView();
        } else {
            emptyViewHelper.showRecyclerView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_close:
                dismiss();
                break;
            case R.id.current_list_add:
                // An empty queue shows a toast instead.
                if (adapter.getItemCount() > 0) {
                    ActivityPlaylistSelect.startWithMusics(context, adapter.musicList);
                } else {
                    ToastUtils.showToast(context, R.string.list_is_empty);
                }
                break;
            case R.id.current_list_delete:
                // Like the add button, clearing needs a non-empty queue; otherwise a toast is
                // shown.
                if (adapter.getItemCount() > 0) {
                    CommonDialog.newInstanceWithData(4, new DialogData().setMusicSet(new MusicSet(-9))).show(getChildFragmentManager(), null);
                } else {
                    ToastUtils.showToast(context, R.string.list_is_empty);
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Every time the sheet resumes, the current song's row is scrolled to the top.
        layoutManager.scrollToPositionWithOffset(AudioController.getInstance().getCurrentIndex(), 0);
        super.onResume();
    }

    @Override
    protected int getSheetHeight(Configuration configuration) {
        // Landscape uses 60% of the screen width and portrait 70% of the screen height; a 2000 px
        // tall portrait screen gives a 1400 px sheet.
        return (int) ((configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtils.getScreenWidth(context)
                : ScreenUtils.getScreenHeight(context)) * (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 0.6F : 0.7F));
    }

    /**
     * Binds queue rows and applies drag moves. playingPosition caches the highlighted row so a
     * track change only redraws two rows.
     */
    private class QueueAdapter extends SectionAdapter implements ItemMoveListener {

        private LayoutInflater inflater;
        private List<Music> musicList;
        private int textColor;
        private int subTextColor;
        private int hintTextColor;
        /**
         * -1 means no row is marked as playing, for example after a new list or when the song is
         * not in it.
         */
        private int playingPosition = -1;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            Theme theme = ThemeManager.getInstance().getCurrentTheme();
            textColor = theme.getThemeColor();
            subTextColor = theme.getPrimaryTextColor();
            hintTextColor = theme.getSecondaryTextColor();
        }

        private int indexOfMusic(Music music) {
            return MusicUtils.indexOfMusic(musicList, music);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves with a null list or an index outside 0..count-1 are dropped without any
            // change.
            if (musicList != null && fromPosition < getCount() && toPosition < getCount() && fromPosition > -1 && toPosition > -1) {
                // Keeps the highlight on the playing song through the swap: with the song at 2, a
                // move 2→3 makes it 3; with it at 3, a move 2→3 makes it 2.
                if (playingPosition == fromPosition) {
                    playingPosition = toPosition;
                } else if (playingPosition == toPosition) {
                    playingPosition = fromPosition;
                }
                Collections.swap(musicList, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                // The counter is rebuilt by searching the reordered list for the current song,
                // since swaps can change its index.
                int position = indexOfMusic(AudioController.getInstance().getCurrentMusic());
                positionText.setText("(" + (position + 1) + "/" + adapter.getItemCount() + ")");
                listChanged = true;
            }
        }

        @Override
        public int getCount() {
            return musicList != null ? musicList.size() : 0;
        }

        @Override
        public void onBindItem(SectionViewHolder sectionViewHolder, int position) {
            ThemeManager.getInstance().applyTheme(sectionViewHolder.itemView, QueueListDialog.this);
            CurrentItemHolder holder = (CurrentItemHolder) sectionViewHolder;
            Music music = musicList.get(position);
            holder.favoriteButton.setSelected(music.isFavorite());
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            // Full binds take the playing row from AudioController's index, while "updateState"
            // payload binds use the cached playingPosition.
            boolean playing = position == AudioController.getInstance().getCurrentIndex();
            holder.setPlaying(playing);
            holder.music = music;
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position, List<Object> payloads) {
            // The "updateState" payload only redraws the playing look, leaving title, artist and
            // favourite as they were.
            if (payloads.contains("updateState")) {
                ((CurrentItemHolder) holder).setPlaying(position == playingPosition);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public CurrentItemHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            return new CurrentItemHolder(inflater.inflate(R.layout.dialog_queue_list_current_item, parent, false));
        }

        public void setMusicList(List<Music> musicList) {
            this.musicList = musicList;
            // The old index belongs to the previous list, so it is reset; notifyDataSetChanged
            // rebinds every row anyway.
            playingPosition = -1;
            notifyDataSetChanged();
        }

        public void setPlayingPosition(int position) {
            // No change means no notifications. Otherwise the old row and the new row are each
            // redrawn if they lie in range.
            if (playingPosition == position)
                return;
            int oldPosition = playingPosition;
            playingPosition = position;
            // The range checks let -1 through as a value that only clears the old row.
            if (oldPosition >= 0 && oldPosition < getItemCount()) {
                notifyItemChanged(oldPosition, "updateState");
            }
            if (position >= 0 && position < getItemCount()) {
                notifyItemChanged(position, "updateState");
            }
        }

        public void updatePlayingPosition(Music music) {
            // List.indexOf uses equals and gives -1 when the song is absent, as does a null list.
            setPlayingPosition(musicList == null ? -1 : musicList.indexOf(music));
        }
    }

    /**
     * One queue row. It carries its Music for the click actions and doubles as the drag handle's
     * touch listener.
     */
    private class CurrentItemHolder extends SectionAdapter.SectionViewHolder implements PressableItem, View.OnClickListener, View.OnTouchListener {

        TextView titleView;
        TextView artistView;
        ImageView favoriteButton;
        ImageView removeButton;
        ImageView menuButton;
        PlayStateView stateView;
        Music music;

        public CurrentItemHolder(View view) {
            super(view);
            menuButton = view.findViewById(R.id.musicplay_list_item_menu);
            favoriteButton = view.findViewById(R.id.current_list_favorite);
            removeButton = view.findViewById(R.id.remove);
            titleView = view.findViewById(R.id.musicplay_list_item_title);
            artistView = view.findViewById(R.id.musicplay_list_item_artist);
            stateView = view.findViewById(R.id.musicplay_list_item_state);
            favoriteButton.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            menuButton.setOnTouchListener(this);
            // The unselected favourite icon changes with light or dark theme; onBindItem sets the
            // selected state from isFavorite.
            if (ThemeManager.getInstance().getCurrentTheme().isLightTheme()) {
                favoriteButton.setImageDrawable(ColorUtils.getSelectorDrawable(context, new int[]{R.drawable.vector_favourite_default_queue_b, R.drawable.vector_favourite_select_queue}));
            } else {
                favoriteButton.setImageDrawable(ColorUtils.getSelectorDrawable(context, new int[]{R.drawable.vector_favourite_default_queue_w, R.drawable.vector_favourite_select_queue}));
            }
        }

        @Override
        public void onItemReleased() {
            itemView.setAlpha(1);
            refreshRunnable.run();
            if (listChanged) {
                listChanged = false;
                AudioController.getInstance().notifyListeners(new PositionEvent(0));
            }
        }

        @Override
        public void onItemPressed() {
            // Cleared here so only moves made during this press count toward the release event.
            listChanged = false;
            itemView.setAlpha(0.8F);
        }

        public void setPlaying(boolean playing) {
            // The playing row shows the state view and favourite button in the theme colour. Other
            // rows hide the favourite (GONE) and use the primary and secondary text colours.
            if (playing) {
                stateView.setVisibility(true);
                favoriteButton.setVisibility(View.VISIBLE);
                titleView.setTextColor(adapter.textColor);
                artistView.setTextColor(adapter.textColor);
            } else {
                stateView.setVisibility(false);
                favoriteButton.setVisibility(View.GONE);
                titleView.setTextColor(adapter.subTextColor);
                artistView.setTextColor(adapter.hintTextColor);
            }
        }

        @Override
        public void onClick(View v) {
            if (v == removeButton) {
                AudioController.getInstance().removeMusic(music);
            } else {
                if (favoriteButton == v) {
                    // The pulse only plays when toggleFavorite returns true.
                    if (AudioController.getInstance().toggleFavorite(music)) {
                        PulseAnimator.getInstance().pulse(v);
                    }
                } else {
                    // A tap anywhere else on the row passes the row's adapter position to
                    // AudioController.
                    AudioController.getInstance().setMusicList(null, getAdapterPosition());
                }
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Drags start only on ACTION_DOWN, and only when no layout pass or item animation is
            // running; returning true consumes that touch.
            if (!recyclerView.isComputingLayout() && !recyclerView.getItemAnimator().isRunning() && event.getAction() == MotionEvent.ACTION_DOWN) {
                itemTouchHelper.startDrag(this);
                return true;
            }
            return false;
        }
    }
}
