/*
 * Lets the user pick folders or tracks to hide from a searchable list. The mode decides the
 * content: mode 0 holds folders wrapped as SetSearchItem, and mode 1 holds tracks wrapped as
 * MusicItem. setSetItems and setMusicItems take effect only in the matching mode. Loaded items are
 * kept in allItems, and filter copies the ones that match the query into filteredItems, which is
 * what the list shows. Tapping a row adds it to or removes it from selectedItems and reports the
 * new count to the listener, and setMode clears loaded items but keeps earlier selections.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.list.ListItem;
import app.list.MusicItem;
import app.list.SetSearchItem;
import app.playback.MusicUtils;
import app.ui.util.HighlightUtils;
import app.ui.util.MusicSetUtil;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 隐藏文件夹 适配器
 */
public abstract class HiddenFoldersAddAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final BaseActivity activity;
    protected LayoutInflater inflater;
    /**
     * Every item loaded for the current mode, before filtering.
     */
    private final List<ListItem> allItems;
    /**
     * Items the user has ticked. getSelectedItems returns this list itself, not a copy.
     */
    private final List<ListItem> selectedItems;
    /**
     * The rows actually displayed, rebuilt from allItems by filter.
     */
    private final List<ListItem> filteredItems;
    /**
     * 0 for folders and 1 for tracks; also used as the view type.
     */
    private int mode = 0;
    private SelectionListener listener;
    private int themeColor;
    private String query;

    public HiddenFoldersAddAdapter(BaseActivity activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.allItems = new ArrayList<>();
        this.selectedItems = new ArrayList<>();
        this.filteredItems = new ArrayList<>();
        themeColor = ThemeManager.getInstance().getTheme().getThemeColor();
    }

    /**
     * Does not notify; callers do that after filtering. An empty or null query keeps every loaded
     * item.
     */
    public void filter(String query) {
        filteredItems.clear();
        if (TextUtils.isEmpty(query)) {
            filteredItems.addAll(allItems);
        } else {
            for (ListItem item : allItems) {
                if (item.matches(query)) filteredItems.add(item);
            }
        }
    }

    protected abstract void bindMusicCover(ImageView cover, Music music);

    protected abstract void bindSetCover(ImageView cover, MusicSet set);

    protected HiddenFoldersAddHolder createItemHolder(View view, int mode) {
        return new HiddenFoldersAddHolder(view);
    }

    public List<ListItem> getSelectedItems() {
        return selectedItems;
    }

    public int getMode() {
        return mode;
    }

    public void setQuery(String query) {
        // The query is applied only in track mode. In folder mode it is ignored, and the list
        // stays as loaded.
        if (mode == 1) {
            this.query = query;
            filter(query);
            notifyDataSetChanged();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setMusicItems(List<Music> data) {
        // Track data that arrives while the adapter is in folder mode is discarded.
        if (mode == 1) {
            allItems.clear();
            filteredItems.clear();
            if (data != null) {
                for (Music item : data) {
                    allItems.add(new MusicItem(item));
                }
            }

            // Reapplies the current query, so a reload keeps the list narrowed to the search.
            filter(query);
            notifyDataSetChanged();
        }

    }

    public void setSetItems(List<MusicSet> data) {
        if (mode == 0) {
            allItems.clear();
            filteredItems.clear();

            if (data != null) {
                for (MusicSet item : data) {
                    allItems.add(new SetSearchItem(item));
                }
            }
            filter(query);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the mode keeps holders made for one mode from being reused for the other, and
        // it passes the mode to createItemHolder.
        return mode;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((HiddenFoldersAddHolder) holder).bind(filteredItems.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createItemHolder(inflater.inflate(R.layout.activity_hidden_folders_add_item, parent, false), viewType);
        ThemeManager.getInstance().applyTheme(holder.itemView, activity);
        return holder;
    }

    public void setMode(int mode, String query) {
        this.mode = mode;
        this.query = query;
        // Items for the new mode must be loaded again through setSetItems or setMusicItems, and
        // selectedItems is not cleared.
        allItems.clear();
        filteredItems.clear();
        notifyDataSetChanged();
    }

    public class HiddenFoldersAddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumView;
        ImageView selectView;
        TextView titleView;
        TextView artistView;
        TextView desView;
        ListItem item;

        public HiddenFoldersAddHolder(View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            selectView = itemView.findViewById(R.id.music_item_select);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            desView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
        }

        public void bind(ListItem item) {
            this.item = item;
            if (item instanceof SetSearchItem) {
                MusicSet folder = ((SetSearchItem) item).getMusicSet();
                bindSetCover(albumView, folder);
                titleView.setText(new File(folder.getName()).getName());
                artistView.setText(folder.getName());
                desView.setText(MusicSetUtil.trackCountText(folder.getMusicCount()));
            } else {
                Music music = ((MusicItem) item).getMusic();
                bindMusicCover(albumView, music);
                // Track titles and artists highlight the query in the theme color, while folder
                // rows are shown without highlighting.
                titleView.setText(HighlightUtils.highlight(music.getTitle(), query, themeColor));
                artistView.setText(HighlightUtils.highlight(music.getArtist(), query, themeColor));
                desView.setText(MusicUtils.formatDuration(music.getDuration()));
            }
            desView.setVisibility(View.VISIBLE);
            // Selection is looked up in selectedItems on each bind, so a recycled row shows the
            // right mark after scrolling or filtering.
            boolean selected = selectedItems.contains(item);
            selectView.setSelected(selected);
        }


        @Override
        public void onClick(View v) {
            // The mark is toggled first and then decides whether the item is added or removed,
            // which keeps selectedItems in step with what is shown.
            selectView.setSelected(!selectView.isSelected());
            if (selectView.isSelected()) {
                selectedItems.add(item);
            } else {
                selectedItems.remove(item);
            }
            if (listener != null) {
                // Reports the total number selected, for example 2 after picking two rows and 1
                // after unticking one of them.
                listener.onSelectionCountChanged(selectedItems.size());
            }
        }
    }


}
