/*
 * A RecyclerView adapter that lists music sets under one leading header row, lets the user tick
 * sets on and off, and reports the number ticked to a SelectionListener. The ticked sets live in
 * one insertion-ordered set shared by the adapter and every row holder. They change through
 * addSelection, setSelected or a row tap, and each of these paths reports the new count. Tapping
 * the header opens AddToPlaylistDialog instead of toggling anything.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;
import app.ui.util.MusicSetUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import dialog2.AddToPlaylistDialog;
import app.theme.ThemeManager;
import util.ListUtils;
import util.ViewUtils;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AddToPlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;

    private List<MusicSet> musicSets;
    /**
     * A LinkedHashSet keeps the sets in the order they were ticked. getSelected hands out this
     * same object, so callers see later changes.
     */
    private final Set<MusicSet> selected;
    private SelectionListener listener;

    public AddToPlaylistAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
        selected = new LinkedHashSet<>();
    }

    /**
     * Adding a set that is already ticked leaves the set unchanged. All rows are still rebound,
     * and the listener still receives the unchanged count.
     */
    public void addSelection(MusicSet musicSet) {
        selected.add(musicSet);
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.selected.size());
        }
    }

    public Set<MusicSet> getSelected() {
        return this.selected;
    }

    public void setMusicSets(List<MusicSet> list) {
        this.musicSets = list;
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.listener = selectionListener;
    }

    @Override
    public int getItemCount() {
        // There is one extra slot for the header. Three music sets therefore give four items, and
        // positions 1 to 3 map to list indexes 0 to 2.
        return ListUtils.size(this.musicSets) + 1;
    }

    // Position 0 is the "new playlist" header
    @Override
    public int getItemViewType(int position) {
        // Type 1 is the header and type 2 is a set row. onCreateViewHolder and onBindViewHolder
        // branch on these same two values.
        return position == 0 ? 1 : 2;
    }

    /**
     * The contents are replaced rather than the field, so a set obtained earlier from getSelected
     * stays the live selection.
     */
    public void setSelected(Set<MusicSet> set) {
        this.selected.clear();
        this.selected.addAll(set);
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onSelectionChanged(this.selected.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeManager.getInstance().unbind(holder.itemView);
        // Header rows have nothing to bind. Every other row reads position minus one, so position
        // 1 shows the first music set.
        if (holder.getItemViewType() == 1) {
            return;
        }
        ((MusicItemViewHolder) holder).bind(this.musicSets.get(position - 1));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new HeaderViewHolder(this.inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
        }
        return new MusicItemViewHolder(this.inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    private class MusicItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView checkBox;
        TextView extraView;
        MusicSet musicSet;
        TextView titleView;

        public MusicItemViewHolder(View view) {
            super(view);
            this.albumView = (ImageView) view.findViewById(R.id.music_item_album);
            this.checkBox = (ImageView) view.findViewById(R.id.music_item_checkbox);
            this.titleView = (TextView) view.findViewById(R.id.music_item_title);
            this.extraView = (TextView) view.findViewById(R.id.music_item_extra);
            this.itemView.setOnClickListener(this);
        }

        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            // A set with id 1 always gets the fixed default artwork and no cover load. Any other
            // set loads its cover and passes a default drawable chosen by its id.
            if (musicSet.getId() == 1) {
                CoverLoader.showDrawable(this.albumView, ArtworkDefaults.getDefault(1));
            } else {
                CoverLoader.showCover(this.albumView, this.musicSet, ArtworkDefaults.getDefault(musicSet.getId()));
            }
            this.titleView.setText(musicSet.getName());
            this.extraView.setText(MusicSetUtil.describeSet(musicSet));
            this.checkBox.setSelected(AddToPlaylistAdapter.this.selected.contains(musicSet));
            // The row is drawn with reduced alpha when the set's cover string is exactly
            // "disabled".
            ViewUtils.setEnabledAlpha(this.itemView, !"disabled".equals(this.musicSet.getCover()));
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            ImageView imageView;
            boolean checked;
            // remove returns true only if the set was ticked, so one call both tests and unticks.
            // Only this row's checkbox is updated; no rebind of the list happens.
            if (AddToPlaylistAdapter.this.selected.remove(this.musicSet)) {
                imageView = this.checkBox;
                checked = false;
            } else {
                AddToPlaylistAdapter.this.selected.add(this.musicSet);
                imageView = this.checkBox;
                checked = true;
            }
            imageView.setSelected(checked);
            if (AddToPlaylistAdapter.this.listener != null) {
                AddToPlaylistAdapter.this.listener.onSelectionChanged(AddToPlaylistAdapter.this.selected.size());
            }
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public HeaderViewHolder(View view) {
            super(view);
            this.itemView.setOnClickListener(this);
            CoverLoader.showDrawable((ImageView) view.findViewById(R.id.music_item_album), R.drawable.vector_playlist_add);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // The row's context must be a BaseActivity, because the cast fails for any other
            // context.
            BaseActivity baseActivity = (BaseActivity) view.getContext();
            AddToPlaylistDialog.newInstance(0).show(baseActivity.getSupportFragmentManager(), null);
        }
    }
}
