/*
 * Shows groups of duplicate tracks as collapsible sections of a RecyclerView. Each DuplicateGroup
 * becomes a header row, and its member tracks appear as numbered child rows only while the group
 * is expanded. Tapping a header flips the group's expanded flag and inserts or removes the child
 * rows in place. Tapping a child toggles that track's selection in the shared DuplicateViewModel.
 * Rows do not store selection themselves, so refreshState pushes an "updateState" payload that
 * re-reads only the selection marks without rebinding text or covers.
 */
package adapter;

import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.image.CoverLoader;
import app.list.SectionedAdapter;
import app.ui2.DuplicateViewModel;

import com.prisario.music.entity.Music;

import app.model.DuplicateGroup;

import app.theme.ThemeManager;

import util.DateFormatter;
import util.ListUtils;
import util.PathUtils;

import java.util.List;

public class DuplicatedFinderAdapter extends SectionedAdapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;

    private final DuplicateViewModel viewModel;
    /**
     * Groups in display order, where a section index is an index into this list. setItems assigns
     * the caller's list directly, so later edits to it reach the rows only after a refresh.
     */
    private List<DuplicateGroup> items;

    public DuplicatedFinderAdapter(LayoutInflater inflater, DuplicateViewModel viewModel) {
        this.inflater = inflater;
        this.viewModel = viewModel;
    }

    @Override
    public int getSectionItemCount(int section) {
        DuplicateGroup group = items.get(section);
        // A collapsed group contributes only its header row. Returning the child count here is
        // what makes the rows inserted by a header click exist.
        if (group.isExpanded()) return group.getChildCount();
        return 0;
    }

    @Override
    public int getSectionCount() {
        return ListUtils.size(items);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int section, int position, List<Object> payloads) {
        // position is the index within the section. It goes straight to getChild and also gives
        // the 1-based number shown on the row.
        DuplicateGroup group = items.get(section);
        ((DuplicatedChildHolder) holder).bind(group.getChild(position), position);
    }

    @Override
    public void bindHeader(RecyclerView.ViewHolder holder, int section, List<Object> payloads) {
        DuplicateGroup group = items.get(section);
        ((DuplicatedGroupHolder) holder).bind(group);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        return new DuplicatedChildHolder(inflater.inflate(R.layout.activity_duplicated_finder_child_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new DuplicatedGroupHolder(inflater.inflate(R.layout.activity_duplicated_finder_group_item, parent, false));
    }

    public void refreshState() {
        // Sends the same payload string that onBindViewHolder checks, so rows are updated
        // partially instead of being fully rebound.
        notifyItemRangeChanged(0, getItemCount(), "updateState");
    }

    public void setItems(List<DuplicateGroup> items) {
        this.items = items;
        // refresh is the base class's rebuild step, and calling it after swapping the list keeps
        // the section counts in step with the new groups.
        refresh();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // On this partial update, child rows re-read their selection from the view model, header
        // rows are left untouched, and the full bind is skipped.
        if (payloads.contains("updateState")) {
            if (holder instanceof DuplicatedChildHolder) {
                ((DuplicatedChildHolder) holder).updateSelection();
            }
            return;
        }

        // Any other payload, or a full bind, goes through the base class, which routes to
        // bindHeader or bindItem.
        super.onBindViewHolder(holder, position, payloads);
    }

    private final class DuplicatedChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView numberView;
        private final ImageView menuView;
        private final TextView titleView;
        private final TextView artistView;
        /**
         * The track shown by this row, set on each bind and read by the click handler and by
         * updateSelection.
         */
        private Music music;

        public DuplicatedChildHolder(View view) {
            super(view);
            this.numberView = view.findViewById(R.id.music_item_number);
            this.menuView = view.findViewById(R.id.music_item_menu);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            view.setOnClickListener(this);

        }

        void bind(Music music, int position) {
            this.music = music;
            // Duplicates share metadata, so a child row tells them apart by file name and
            // modification date instead of by title and artist.
            titleView.setText(PathUtils.getFileName(music.getPath()));
            artistView.setText(DateFormatter.formatDate(music.getDateModified(), null));
            numberView.setText(String.valueOf(position + 1));
            updateSelection();
            ThemeManager.getInstance().applyTheme(itemView);
        }

        void updateSelection() {
            // The menu icon's selected state mirrors the view model and is the row's only
            // selection indicator.
            menuView.setSelected(viewModel.isSelected(music));
        }

        @Override
        public void onClick(View v) {
            // Flips the selection based on the icon's current state. The icon itself changes only
            // when updateSelection runs again, for example through refreshState.
            viewModel.setSelected(music, !menuView.isSelected());
        }
    }

    private final class DuplicatedGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView menuView;
        private final ImageView albumView;
        private final TextView titleView;
        private final TextView artistView;

        private DuplicateGroup group;


        public DuplicatedGroupHolder(View view) {
            super(view);
            this.albumView = view.findViewById(R.id.music_item_album);
            this.titleView = view.findViewById(R.id.music_item_title);
            this.artistView = view.findViewById(R.id.music_item_artist);
            this.menuView = view.findViewById(R.id.music_item_menu);
            view.setOnClickListener(this);
        }

        private void expandChildren(ViewParent parent, int position) {
            if (!(parent instanceof RecyclerView)) return;
            RecyclerView recyclerView = (RecyclerView) parent;
            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Scrolls only when the first new child lies past the last fully visible row. If that
            // child is already visible, the list stays where it is.
            if (position > manager.findLastCompletelyVisibleItemPosition()) {
                manager.scrollToPosition(position);
            }

        }

        void bind(DuplicateGroup group) {
            this.group = group;
            Music music = group.getMusic();
            titleView.setText(music.getTitle());
            // The second line joins the readable file size with the artist, for example "4.2 MB
            // Artist".
            artistView.setText(Formatter.formatFileSize(artistView.getContext(), music.getSize()));
            artistView.append(" " + music.getArtist());
            CoverLoader.loadMusicThumb(albumView, music, 4);
            ThemeManager.getInstance().applyTheme(itemView);

        }

        @Override
        public void onClick(View v) {
            // The flag is changed before notifying, so getSectionItemCount already returns the new
            // count when RecyclerView asks for it.
            boolean expanded = !group.isExpanded();
            group.setExpanded(expanded);
            int count = group.getChildCount();
            // A group without children changes only its flag, and no rows are inserted or removed.
            if (count > 0) {
                // clearCache is called before the range notifications, which depend on the changed
                // section size.
                clearCache();
                // Children start directly after the header: a header at adapter position 5 with 3
                // children inserts or removes positions 6 to 8.
                int position = getAdapterPosition() + 1;
                if (expanded) {
                    notifyItemRangeInserted(position, count);
                    expandChildren(itemView.getParent(), position);
                } else {
                    notifyItemRangeRemoved(position, count);
                }
            }

        }
    }


}
