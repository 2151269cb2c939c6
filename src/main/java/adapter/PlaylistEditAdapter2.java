/*
 * An abstract adapter for editing a list of music sets. Rows can be ticked, and they can be
 * reordered by dragging a handle. It works directly on the list and the selection collection
 * handed in by the activity, so the activity sees every change. When the handle is pressed, the
 * drag helper starts a drag, and onItemMove swaps entries in the list. A delayed task then
 * renumbers the sets and saves the order in the background before announcing a ListChangedEvent.
 * When the item is released, the list is rebound. Subclasses supply the row holder and may draw
 * the artwork.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.BackgroundTask;
import app.database.MusicDatabase;
import app.playback.AudioController;
import app.ui.util.MusicSetUtil;
import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;
import drag.ItemMoveListener;
import drag.PressableItem;
import events.ListChangedEvent;
import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;
import task.TaskScheduler;
import util.ListUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class PlaylistEditAdapter2 extends RecyclerView.Adapter<PlaylistEditAdapter2.MusicSetViewHolder> implements ItemMoveListener, BindingCallback {
    protected final ItemTouchHelper dragHelper;
    protected final ActivityPlaylistEdit activity;
    /**
     * The caller owns these two collections. Swaps and row taps mutate them in place.
     */
    protected final List<MusicSet> sets;
    protected final Collection<MusicSet> selected;
    protected final MusicRecyclerView recyclerView;
    protected LayoutInflater inflater;

    public PlaylistEditAdapter2(ActivityPlaylistEdit activity, MusicRecyclerView recyclerView, ItemTouchHelper dragHelper, List<MusicSet> sets, Collection<MusicSet> selected) {
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.dragHelper = dragHelper;
        this.sets = sets;
        this.selected = selected;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // If either position falls outside the list, the move is ignored entirely.
        if (ListUtils.isOutOfRange(this.sets, fromPosition) || ListUtils.isOutOfRange(this.sets, toPosition)) {
            return;
        }
        Collections.swap(this.sets, fromPosition, toPosition);
        // Renumber the sets after a delay and save the new order in the background
        TaskScheduler.schedule("updateListSort", new Runnable() {
            @Override
            public void run() {
                // The copy is shallow, so setSort numbers the same MusicSet objects that the
                // adapter shows. The sort values start at 1: three sets get 1, 2 and 3 in their
                // current order.
                final List snapshot = new ArrayList(PlaylistEditAdapter2.this.sets);
                for (int index = 0; index < snapshot.size(); index++) {
                    ((MusicSet) snapshot.get(index)).setSort(index + 1);
                }
                BackgroundTask.run(new Runnable() {
                    @Override
                    public void run() {
                        // The order is saved first and the event is sent after it, so listeners
                        // that reload see the saved order.
                        MusicDatabase.getInstance().saveSortOrder(snapshot);
                        AudioController.getInstance().notifyListeners(new ListChangedEvent());
                    }
                });
            }
        }, 1500L);
    }

    /**
     * This draws no artwork by default; subclasses override it to fill the album view.
     */
    protected void bindCover(ImageView imageView, MusicSet musicSet, int position) {
    }

    protected abstract MusicSetViewHolder createItemHolder(View view);

    @Override
    public void onBindViewHolder(MusicSetViewHolder holder, int position) {
        // The theme is applied with this adapter as the callback, before the row's data is bound.
        ThemeManager.getInstance().applyTheme(holder.itemView, this);
        holder.bind(this.sets.get(position), position);
    }

    @Override
    public MusicSetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(this.inflater.inflate(R.layout.activity_playlist_edit_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return ListUtils.size(this.sets);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class MusicSetViewHolder extends RecyclerView.ViewHolder implements PressableItem, View.OnClickListener, View.OnTouchListener {
        public ImageView albumView;
        public ImageView checkBox;
        public ImageView dragHandle;
        public TextView extraView;
        public MusicSet set;
        public TextView titleView;
        /**
         * RecyclerView throws an exception if notifyDataSetChanged is called while it is computing
         * layout. In that case the task retries every 100 ms. removeCallbacks first keeps only one
         * queued copy of the task.
         */
        public Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if (PlaylistEditAdapter2.this.recyclerView.isComputingLayout()) {
                    PlaylistEditAdapter2.this.recyclerView.removeCallbacks(this);
                    PlaylistEditAdapter2.this.recyclerView.postDelayed(this, 100L);
                } else {
                    PlaylistEditAdapter2.this.notifyDataSetChanged();
                }
            }
        };

        public MusicSetViewHolder(View view) {
            super(view);
            ImageView imageView = (ImageView) view.findViewById(R.id.music_item_checkbox);
            this.checkBox = imageView;
            // The checkbox is not clickable, so taps fall through to the row's click handler,
            // which toggles it.
            imageView.setClickable(false);
            this.dragHandle = (ImageView) view.findViewById(R.id.music_item_drag);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.extraView = (TextView) view.findViewById(R.id.music_item_extra);
            this.itemView.setOnClickListener(this);
            this.dragHandle.setOnTouchListener(this);
        }

        @Override // drag.PressableItem
        public void onItemReleased() {
            this.itemView.setAlpha(1.0f);
            // After a drop, restoring the alpha and rebinding every row makes the positions passed
            // to bind match the swapped order.
            this.refreshTask.run();
        }

        @Override // drag.PressableItem
        public void onItemPressed() {
            this.itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet musicSet, int position) {
            this.set = musicSet;
            bindCover(musicSet, position);
            this.titleView.setText(musicSet.getName());
            this.extraView.setText(MusicSetUtil.trackCountText(musicSet.getMusicCount()));
            this.checkBox.setSelected(PlaylistEditAdapter2.this.selected.contains(musicSet));
        }

        public void bindCover(MusicSet musicSet, int position) {
            PlaylistEditAdapter2.this.bindCover(this.albumView, musicSet, position);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ImageView imageView = this.checkBox;
            // The checkbox is flipped first, and the collection is then synced from its new state.
            // After that the activity refreshes its title and its select-all state.
            imageView.setSelected(!imageView.isSelected());
            if (this.checkBox.isSelected()) {
                PlaylistEditAdapter2.this.selected.add(this.set);
            } else {
                PlaylistEditAdapter2.this.selected.remove(this.set);
            }
            PlaylistEditAdapter2.this.activity.updateTitleAndSelectAll();
        }

        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN is handled. Every other action returns false and passes through.
            if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            RecyclerView.ItemAnimator itemAnimator = PlaylistEditAdapter2.this.recyclerView.getItemAnimator();
            // A drag starts only when an item animator exists and is idle. The down event is
            // consumed either way.
            if (itemAnimator != null && !itemAnimator.isRunning()) {
                PlaylistEditAdapter2.this.dragHelper.startDrag(this);
                return true;
            }
            return true;
        }
    }
}
