/*
 * Lists a music set's tracks for multi-selection, with optional drag reordering and title search.
 * musics holds the full list, filtered holds the rows shown, and selected is an insertion-ordered
 * set of chosen tracks. Every change to the selection reports the new count through
 * SelectionListener. A drag swaps two tracks in musics and schedules a delayed save of the new
 * order for the set. After that save, a background task calls onPlayerReady on every registered
 * MusicSetFragment listener. Rows appear only after setMusics, because filter yields nothing while
 * musics is null.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.dialog.MainUiHelper;
import app.fragment.MusicSetFragment;
import app.image.CoverLoader;
import app.playback.AudioController;
import app.playback.MusicUtils;
import app.ui.util.HighlightUtils;
import app.ui.util.TextDirectionUtil;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import drag.DragSortHelper;
import drag.ItemMoveListener;
import drag.PressableItem;

import dialog.MusicListener;

import task.TaskScheduler;

import app.theme.ThemeManager;

import executor.BackgroundExecutor;
import util.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MusicEditAdapter extends SectionScrollAdapter<RecyclerView.ViewHolder> implements ItemMoveListener {
    private final RecyclerView recyclerView;
    private ItemTouchHelper touchHelper;
    private MusicSet musicSet;
    private LayoutInflater inflater;
    private final List<Music> filtered;
    /**
     * A LinkedHashSet keeps the order in which tracks were chosen and ignores adding the same
     * track twice.
     */
    private final Set<Music> selected;
    private final int highlightColor;
    private String keyword;
    private SelectionListener selectionListener;
    private final boolean draggable;
    private List<Music> musics;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean draggable) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.draggable = draggable;
        selected = new LinkedHashSet<>();
        filtered = new ArrayList<>();
        this.highlightColor = ThemeManager.getInstance().getTheme().getHighlightColor();
        if (draggable) {
            // The helper starts with dragging switched off and is attached to the list; rows begin
            // drags themselves through touchHelper.startDrag from the handle's touch listener.
            DragSortHelper dragSortHelper = new DragSortHelper(null);
            dragSortHelper.setDragEnabled(false);
            touchHelper = new ItemTouchHelper(dragSortHelper);
            // touchHelper exists only when draggable, which is also the only case where the drag
            // handle gets the touch listener that uses it.
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public void selectAll(boolean select) {
        // With no visible rows this is a no-op, even for deselecting, and the listener is not
        // called.
        if (filtered.isEmpty()) return;
        if (select) {
            // Selecting adds only the rows the current filter shows, while deselecting clears the
            // whole selection, including hidden rows.
            selected.addAll(filtered);
        } else {
            selected.clear();
        }
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onSelectionCountChanged(selected.size());
    }

    private boolean isNotInList(Music music) {
        return !musics.contains(music);
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
        // Drops selected tracks missing from the new list; for example, selected {A, B} with new
        // list [A, C] removes B, giving count 1, and the listener is told the size 1.
        int count = ListUtils.removeIf(selected, this::isNotInList);
        // Reapplies the current search keyword so the visible rows match the new list.
        filter(keyword);
        notifyDataSetChanged();
        if (count > 0 && selectionListener != null)
            selectionListener.onSelectionCountChanged(selected.size());
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Ignores moves whose positions fall outside musics.
        if (ListUtils.isOutOfBounds(musics, fromPosition) || ListUtils.isOutOfBounds(musics, toPosition))
            return;
        // Positions index musics directly; drags start only while the keyword is empty, when
        // filtered was filled from musics in the same order.
        Collections.swap(musics, fromPosition, toPosition);
        // Save the new order after a short delay, then notify open music set views.
        TaskScheduler.schedule("updateMusicSort" + hashCode(), new Runnable() {
            @Override
            public void run() {
                // Copies the list at run time, so the background save works on a snapshot rather
                // than a list that later drags keep changing.
                List<Music> savedList = new ArrayList<>(musics);
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Writes the tracks' new order for this set's id.
                        MusicDatabase.getInstance().resortPlaylist(savedList, musicSet.getId());
                        BackgroundExecutor.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Only listeners that are MusicSetFragment instances get
                                // onPlayerReady, so they can reload the new order.
                                for (MusicListener listener : AudioController.getInstance().getListeners())
                                    if (listener instanceof MusicSetFragment)
                                        listener.onPlayerReady();
                            }
                        });
                    }
                });
            }
        }, 1500L);
    }

    @Override
    protected int getViewTypeSpan(int viewType) {
        // Every row has the same height, so the view type is not used.
        return MainUiHelper.getItemRecyclerHeight(recyclerView.getContext());
    }

    @Override
    public int getItemCount() {
        // Counts only the filtered rows, not the full list.
        return filtered.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Each row's checked state is read from selected, so checks survive filtering and
        // recycling.
        Music item = filtered.get(position);
        ((MusicEditHolder) holder).bind(item, selected.contains(item));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MusicEditHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    public void select(Music music) {
        selected.add(music);
        // Rebinds every row so the new check appears wherever the track is shown.
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onSelectionCountChanged(selected.size());
    }

    public void filter(String query) {
        filtered.clear();
        if (musics == null)
            return;
        if (TextUtils.isEmpty(query)) {
            filtered.addAll(musics);
            return;
        }
        for (Music music : musics) {
            // Titles are lower-cased before the contains check while the query is used unchanged,
            // and tracks with a null title never match; for example, the query "love" matches the
            // title "Lovesong".
            if (music.getTitle() != null && music.getTitle().toLowerCase().contains(query))
                filtered.add(music);
        }
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onSelectionCountChanged(selected.size());
    }

    public List<Music> getFilteredMusics() {
        // Returns the internal list itself, which filter clears and refills.
        return filtered;
    }

    public Set<Music> getSelected() {
        // Returns the internal set itself, so changes the caller makes affect the checks shown on
        // later binds.
        return selected;
    }

    public boolean isAllSelected() {
        // An empty filtered list counts as not all selected.
        if (!filtered.isEmpty()) {
            for (Music music : filtered) {
                if (!selected.contains(music)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public void search(String query) {
        // The keyword is also read by bind for highlighting and by onTouch to block dragging.
        this.keyword = query;
        filter(query);
        notifyDataSetChanged();
    }

    private class MusicEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PressableItem, View.OnTouchListener {
        TextView titleText;
        TextView artistText;
        TextView durationText;
        ImageView albumView;
        ImageView dragHandle;
        ImageView menuView;
        Music music;

        MusicEditHolder(View itemView) {
            super(itemView);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            albumView = itemView.findViewById(R.id.music_item_album);
            menuView = itemView.findViewById(R.id.music_item_menu);
            titleText = itemView.findViewById(R.id.music_item_title);
            durationText = itemView.findViewById(R.id.music_item_duration);
            artistText = itemView.findViewById(R.id.music_item_artist);
            TextDirectionUtil.applyRtlLayout(titleText, artistText);
            this.itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(itemView);
            if (draggable) {
                dragHandle.setVisibility(View.VISIBLE);
                dragHandle.setOnTouchListener(this);
            } else {
                dragHandle.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemReleased() {
            // Restores full opacity when a drag ends, undoing onItemPressed.
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemPressed() {
            // The lowered opacity marks the row being dragged until onItemReleased restores it.
            itemView.setAlpha(0.8f);
        }

        public void bind(Music music, boolean selected) {
            this.music = music;
            CoverLoader.loadMusicCover(albumView, music, 2);
            titleText.setText(HighlightUtils.highlight(music.getTitle(), keyword, highlightColor));
            artistText.setText(HighlightUtils.highlight(music.getArtist(), keyword, highlightColor));
            durationText.setText(MusicUtils.formatDuration(music.getDuration()));
            menuView.setSelected(selected);
            // Resets opacity because a recycled holder may still carry the pressed value.
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onClick(View v) {
            // The menu view's selected state doubles as the checkbox; only this row changes, so no
            // adapter refresh is needed.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selected.add(music);
            } else {
                selected.remove(music);
            }
            if (selectionListener != null)
                selectionListener.onSelectionCountChanged(selected.size());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Dragging is only allowed while no search filter is active.
            if (event.getAction() != MotionEvent.ACTION_DOWN || !TextUtils.isEmpty(keyword)) {
                return false;
            }
            // While an item animation runs, the touch is consumed without starting a drag.
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            if (itemAnimator != null && itemAnimator.isRunning()) {
                return true;
            }
            // Starts the drag explicitly, since dragging is not started any other way on this
            // helper.
            touchHelper.startDrag(this);
            return true;
        }
    }
}
