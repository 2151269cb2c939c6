/*
 * Full-screen search over the music library. A background load builds four sections (tracks,
 * albums, artists, folders), and typing filters them through SearchResultAdapter. doInBackground
 * runs after view setup and on onPlayerReady, and each section keeps its expanded state from the
 * previous load. onBackgroundResult installs the sections and chooses between the list and the
 * empty view. Tapping a track starts playback with a queue drawn from the tracks section, tapping
 * a set opens its screen, and the menu button opens an edit dialog.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivityPlaylistMusic;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.MusicRecyclerView;

import dialog.MusicPopupDialog;

import app.dialog.MainUiHelper;

import app.database.MusicDatabase;

import app.playback.AudioController;

import app.ui.util.MusicPreferences;

import app.ui2.RecyclerEmptyModel;

import app.list.ListItem;
import app.list.MusicItem;
import app.list.Section;
import app.list.SearchResultAdapter;
import app.list.SetSearchItem;

import theme.Theme;

import util.EditTextUtils;
import util.KeyboardUtil;
import util.ListUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends MusicPopupDialog implements SearchView.OnQueryTextListener, SearchResultAdapter.OnItemClickListener {
    private SearchView searchView;
    private RecyclerEmptyModel emptyController;
    private SearchResultAdapter adapter;

    /**
     * Empty set used both as the source for the tracks query and as the set passed to the track
     * edit dialog.
     */
    private final MusicSet defaultSet = MusicSet.createEmpty();

    /**
     * Called after each load and each filter change; it does nothing until the adapter exists.
     */
    private void refreshEmptyState() {
        if (adapter != null) {
            if (adapter.getItemCount() > 0) {
                emptyController.showRecyclerView();
            } else {
                emptyController.showEmptyView();
            }
        }
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    /**
     * Returns the tracks of the first section, either all of them or only those passing the
     * filter. It returns null when there are no sections, when the chosen list is empty, or when
     * its first item is not a MusicItem.
     */
    private List<Music> collectMusic(SearchResultAdapter adapter, boolean filter) {
        List<Section> sections = adapter.getSections();
        if (ListUtils.size(sections) == 0) {
            return null;
        }
        Section sec = sections.get(0);
        List<ListItem> items = filter ? sec.getFilteredItems() : sec.getItems();
        if (ListUtils.size(items) == 0) return null;
        Object item = items.get(0);
        if (!(item instanceof MusicItem)) {
            return null;
        }
        return ListUtils.map(items, SearchFragment::toMusic);
    }

    private static Music toMusic(ListItem item) {
        return ((MusicItem) item).getMusic();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View element) {
        // Handles two tagged views and returns true for them; any other tag returns false.
        if ("searchEditLayout".equals(tag)) {
            ViewUtils.setBackgroundTint(element, theme.getEditBackground());
        } else if ("searchEditText".equals(tag)) {
            EditTextUtils.applyTextStyle((EditText) element, theme.getTextColor(), theme.getHintColor());
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onMusicChanged(Music music) {
        // Marks every row as changed instead of reloading the sections, so the current filter and
        // expanded states stay as they are.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        ViewGroup rootView = activity.findViewById(android.R.id.content);
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.clearFocus();
            }
        }, 50);
    }

    @Override
    public void onPlayerReady() {
        startBackgroundTask();
    }

    @Override
    public void handleBackPressed() {
        // The keyboard is hidden before the base class handles back; the toolbar's back arrow
        // takes this same path.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        super.handleBackPressed();
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // Posted with a 100 ms delay, so it runs after the search view has been added to the
        // toolbar further down in this method.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                View editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardUtil.showKeyboard(editText, activity);
            }
        }, 100);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.WRAP_CONTENT);
        toolbar.addView(searchView, params);
        MusicRecyclerView recyclerview = rootView.findViewById(R.id.recyclerview);
        recyclerview.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchResultAdapter(activity);
        adapter.setOnItemClickListener(this);
        recyclerview.setAdapter(adapter);
        emptyController = new RecyclerEmptyModel(recyclerview, (ViewStub) rootView.findViewById(R.id.layout_list_empty));
        // The first load starts only after the adapter exists, because doInBackground reads the
        // adapter's current sections.
        onPlayerReady();
    }

    @Override
    protected void onBackgroundResult(Object data, Object result) {
        adapter.setSections((List<Section>) result);
        refreshEmptyState();
    }

    @Override
    protected List<Section> doInBackground(Object data) {
        // Snapshot of the previous sections, used only to carry each section's expanded state
        // forward by position.
        List<Section> old = new ArrayList<>();
        if (adapter.getSectionCount() > 0) {
            old.addAll(adapter.getSections());
        }
        List<Section> sections = new ArrayList<>(3);
        Section sec = new Section(R.string.tracks);
        sec.setMusicItems(MusicDatabase.getInstance().queryMusics(defaultSet));
        // A section is expanded when no earlier section existed at its index; otherwise it keeps
        // the old state. On the first load all four are expanded, and if the user collapsed albums
        // (index 1), the next load keeps it collapsed.
        sec.setExpanded(old.size() <= 0 || old.get(0).isExpanded());
        sections.add(sec);

        sec = new Section(R.string.albums);
        sec.setMusicSetItems(MusicDatabase.getInstance().getSetsByType(-5));
        sec.setExpanded(old.size() <= 1 || old.get(1).isExpanded());
        sections.add(sec);

        sec = new Section(R.string.artists);
        sec.setMusicSetItems(MusicDatabase.getInstance().getSetsByType(-4));
        sec.setExpanded(old.size() <= 2 || old.get(2).isExpanded());
        sections.add(sec);

        sec = new Section(R.string.folders);
        sec.setMusicSetItems(MusicDatabase.getInstance().getSetsByType(-6));
        sec.setExpanded(old.size() <= 3 || old.get(3).isExpanded());
        sections.add(sec);
        return sections;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is trimmed and lowercased before filtering, so "  Rock " filters as "rock".
        adapter.filter(newText.trim().toLowerCase());
        refreshEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        return false;
    }

    @Override
    public void onItemClick(View v, ListItem item) {
        // The keyboard is dismissed on every tap, whether on a row or its menu button.
        KeyboardUtil.hideKeyboard(searchView.getEditText(), activity);
        if (item.isMusic()) {
            Music music = ((MusicItem) item).getMusic();
            if (v.getId() == R.id.music_item_menu) {
                MainUiHelper.showEditMusicDialog(activity, defaultSet, music);
            } else {
                // When the queue setting is 1 (the default), the playback list is the filtered
                // tracks. Otherwise it is every track, and collectMusic may return null for it.
                int queueSetting = MusicPreferences.getInstance().getInt("queue_for_searching", 1);
                boolean filteredOnly = queueSetting == 1;
                List<Music> musics = collectMusic(adapter, filteredOnly);
                AudioController.getInstance().setMusicWithPosition(musics, music, 2);
            }
        } else {
            MusicSet musicSet = ((SetSearchItem) item).getMusicSet();
            if (v.getId() == R.id.music_item_menu) {
                MainUiHelper.showEditSetDialog(activity, musicSet);
            } else {
                // folder sets open in the playlist screen
                if (musicSet.getId() == -6) {
                    ActivityPlaylistMusic.launch(activity, musicSet);
                } else {
                    ActivityAlbumMusic.launch(activity, musicSet, false);
                }
            }
        }
    }
}
