/*
 * Shows the library's sets as one list below a header: four sets built by MusicSetUtil (favorite,
 * recently added, recently played, most played), followed by the user's playlists. Loading uses
 * the base class's background-task path. doInBackground builds the list off the main thread,
 * choosing what to build by the data tag, and onBackgroundResult hands the result to the header
 * and the adapter. A full reload runs at view setup and on each ListChangedEvent. Each track
 * change schedules a lighter "updatePlayCount" pass that replaces only the two play-history sets.
 * Only rows holding user playlists can be dragged or long-pressed, and a drag renumbers and saves
 * the sort order.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityPlaylistEdit;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.PlaylistHeaderView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import decoration.DividerDecoration;
import drag.DragSortHelper;
import drag.ItemMoveListener;
import drag.PressableItem;
import recycler.SectionAdapter;

import dialog.MusicPopupDialog;

import dialog2.MusicSetMenuDialog;

import app.database.BackgroundTask;
import app.database.MusicDatabase;

import app.image.ArtworkDefaults;
import app.image.CoverLoader;

import app.ui.util.AdHelper;
import app.ui.util.MusicSetUtil;

import app.ui2.RecyclerEmptyModel;

import events.ListChangedEvent;

import image.ImageLoader;

import theme.Theme;
import app.theme.ThemeManager;

import executor.BackgroundExecutor;
import util.DensityUtil;
import util.ListUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaylistFragment extends MusicPopupDialog {
    private MusicRecyclerView recyclerView;
    private PlaylistAdapter adapter;
    private RecyclerEmptyModel emptyController;
    /**
     * Single header whose view becomes adapter row 0; it also receives the full set list on every
     * full reload.
     */
    private PlaylistHeaderView header;
    /**
     * Last theme passed to applyTheme; while it is null, rows fall back to ThemeManager's current
     * theme.
     */
    private Theme currentTheme;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    public void onObjectChanged(Object event) {
        // Any list change triggers a full reload rather than a targeted update.
        if (event instanceof ListChangedEvent) {
            onPlayerReady();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // 500毫秒后更新最近播放/最常播放
        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                runBackgroundTask("updatePlayCount");
            }
        }, 500);
    }

    @Override
    public void onPlayerReady() {
        // Starts a full reload; with no "updatePlayCount" tag, doInBackground builds every row.
        startBackgroundTask();
    }

    @Override
    protected void initViews(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        header = new PlaylistHeaderView(activity);
        recyclerView = (MusicRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerDecoration().setOffset(0).setInset(DensityUtil.dpToPx(activity, 72)));
        adapter = new PlaylistAdapter(inflater);
        recyclerView.setAdapter(adapter);
        emptyController = new RecyclerEmptyModel(recyclerView, (ViewStub) view.findViewById(R.id.layout_list_empty));
        // The loading state stays on until the first onBackgroundResult clears it.
        emptyController.setLoading(true);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new DragSortHelper(new DragSortHelper.DragCallback() {
            @Override
            public boolean canDrag(int position) {
                // Positions 0 to 4 are the header and the four built-in sets, so only user
                // playlists can be dragged; e.g. position 5 maps to sets.get(4), the first
                // playlist.
                return position > 4;
            }
        }));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The first load starts only after the header, adapter and empty controller exist, because
        // onBackgroundResult writes to all three.
        onPlayerReady();
    }

    @Override
    protected List<MusicSet> doInBackground(Object data) {
        // The play-count pass reloads only the recently played and most played sets, in that
        // order, to match indices 2 and 3 of the full list.
        if ("updatePlayCount".equals(data)) {
            List<MusicSet> list = new ArrayList<>(2);
            MusicSet musicSet = MusicSetUtil.createRecentPlaySet(activity);
            MusicDatabase.getInstance().loadSet(musicSet);
            list.add(musicSet);
            musicSet = MusicSetUtil.createMostPlaySet(activity);
            MusicDatabase.getInstance().loadSet(musicSet);
            list.add(musicSet);
            return list;
        }
        // The full list order is favorite, recently added, recently played, most played, then
        // playlists. recentPlaySet is loaded early but added third, so these four sets stay at
        // indices 0 to 3. onBackgroundResult and the drag and long-press limits depend on those
        // fixed indices.
        List<MusicSet> list = new ArrayList<>(3);
        MusicSet musicSet = MusicSetUtil.createFavoriteSet(activity);
        MusicDatabase.getInstance().loadSet(musicSet);
        list.add(musicSet);

        MusicSet recentPlaySet = MusicSetUtil.createRecentPlaySet(activity);
        MusicDatabase.getInstance().loadSet(recentPlaySet);
        musicSet = MusicSetUtil.createRecentAddSet(activity);
        MusicDatabase.getInstance().loadSet(musicSet);
        list.add(musicSet);

        list.add(recentPlaySet);
        musicSet = MusicSetUtil.createMostPlaySet(activity);
        MusicDatabase.getInstance().loadSet(musicSet);
        list.add(musicSet);
        // User playlists fill index 4 onward, the range ActivityPlaylistEdit receives on a long
        // press.
        list.addAll(MusicDatabase.getInstance().getPlaylists(false));
        return list;
    }

    @Override
    protected void onBackgroundResult(Object data, Object result) {
        // Both kinds of result end the loading state.
        emptyController.setLoading(false);
        List<MusicSet> list = (List<MusicSet>) result;
        if ("updatePlayCount".equals(data)) {
            // This is skipped until a full load has filled the adapter, because an empty list
            // reports zero rows.
            if (adapter != null && adapter.getItemCount() > 3) {
                adapter.sets.set(2, list.get(0));
                adapter.sets.set(3, list.get(1));
                // Adapter positions are the set index plus one because of the header, so indices 2
                // and 3 redraw as rows 3 and 4.
                adapter.notifyItemChanged(3);
                adapter.notifyItemChanged(4);
            }
        } else {
            // A full load gives the header and the adapter the same list object.
            header.setSets(list);
            if (adapter != null) {
                adapter.setData(list);
            }
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        emptyController.setModel(theme);
        currentTheme = theme;
        if (adapter != null) {
            // Rebinds every row, header included, so onBindViewHolder reapplies the new theme.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row for one set; it handles taps on the row and its menu button, long presses, and the
     * pressed feedback used while dragging.
     */
    private class MusicHolder extends SectionAdapter.SectionViewHolder implements PressableItem, View.OnClickListener, View.OnLongClickListener {
        TextView extraView;
        ImageView cover;
        TextView titleView;
        View menuButton;
        MusicSet musicSet;

        public MusicHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.music_item_image);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            extraView = itemView.findViewById(R.id.music_item_extra);
            menuButton.setOnClickListener(this);
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            // The user's playlists, from index 4 on, are the ones the edit screen works on.
            if (getAdapterPosition() < 5) return false;
            // For the first five positions the handler returns false and leaves the press
            // unconsumed. Otherwise the edit screen gets the subList view of sets from index 4
            // onward, plus the pressed set.
            ActivityPlaylistEdit.start(activity, adapter.sets.subList(4, adapter.sets.size()), musicSet);
            return true;
        }

        @Override
        public void onItemReleased() {
            itemView.setAlpha(1);
        }

        @Override
        public void onItemPressed() {
            // Dims the row to 80% while it is held for dragging; onItemReleased restores full
            // opacity.
            itemView.setAlpha(0.8f);
        }

        public void bind(MusicSet musicSet) {
            this.musicSet = musicSet;
            // Set id 1 skips CoverLoader and uses default cover 1. Every other id loads the set's
            // own cover, with its id-specific default as the fallback.
            if (musicSet.getId() == 1) {
                ImageLoader.display(cover, ArtworkDefaults.getDefaultCover(1));
                ViewUtils.setImageBitmap(cover, null);
            } else {
                CoverLoader.loadSetCover(cover, musicSet, ArtworkDefaults.getDefaultCover(musicSet.getId()));
            }
            titleView.setText(musicSet.getName());
            extraView.setText(MusicSetUtil.describeSet(this.musicSet));
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicSetMenuDialog.newInstance(musicSet, true).show(getActivityFragmentManager(), null);
            } else {
                // For set id 1 the screen opens only from the ad helper's callback; other sets
                // open at once.
                if (musicSet.getId() == 1) {
                    AdHelper.showFeatureAdWithCallback(activity, true, new Runnable() {
                        @Override
                        public void run() {
                            ActivityPlaylistMusic.launch(activity, musicSet);
                        }
                    });
                } else {
                    ActivityPlaylistMusic.launch(activity, musicSet);
                }
            }
        }
    }

    /**
     * Position 0 is the header and position p shows sets.get(p - 1). Nothing is shown, not
     * even the header, while the list is empty.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {
        /**
         * Null until the first setData. It holds the list object built by doInBackground, and
         * onItemMove reorders that list in place.
         */
        private List<MusicSet> sets;
        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public void onItemMove(int from, int to) {
            // adapter positions include the header row
            from--;
            to--;
            // Both positions must fall inside sets once the header offset is removed; a move from
            // or onto the header does nothing.
            if (!ListUtils.isOutOfBounds(sets, from) && !ListUtils.isOutOfBounds(sets, to)) {
                Collections.swap(sets, from, to);
                // The background save gets a copy of the list, so later swaps on the main thread
                // do not change the order it writes. The MusicSet objects themselves are shared
                // between the two lists.
                final List<MusicSet> list = new ArrayList<>(sets);
                int i = 0;
                for (MusicSet musicSet : list) {
                    // Every set, built-ins included, is renumbered from 1 in list order. For
                    // example, dragging row 6 onto row 5 swaps indices 5 and 4, which then receive
                    // sort values 5 and 6.
                    musicSet.setSort(++i);
                }
                BackgroundTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDatabase.getInstance().saveSortOrder(list);
                    }
                });
            }
        }

        public void setData(List<MusicSet> list) {
            sets = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int count = ListUtils.size(sets);
            // An empty list shows no rows at all, not even the header; otherwise one extra row is
            // added for the header, so 6 sets give 7 rows.
            return count > 0 ? (count + 1) : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header, type 1 the four built-in sets at positions 1 to 4, and type 2
            // every playlist; types 1 and 2 both get a MusicHolder.
            return position == 0 ? 0 : (position < 5 ? 1 : 2);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The theme is applied before the header check so the header view is themed too.
            ThemeManager.getInstance().applyTheme(holder.itemView, currentTheme != null ? currentTheme : ThemeManager.getInstance().getCurrentTheme(), null);
            if (holder.getItemViewType() == 0) {
                return;
            }
            ((MusicHolder) holder).bind(sets.get(position - 1));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every header holder wraps the same view, taken from the single PlaylistHeaderView.
            return viewType == 0 ? new HeaderHolder(header.getView()) : new MusicHolder(inflater.inflate(R.layout.fragment_playlist_list_item, parent, false));
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        HeaderHolder(View view) {
            super(view);
        }
    }
}
