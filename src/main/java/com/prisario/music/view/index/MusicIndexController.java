/*
 * Drives the side index bar of a music list RecyclerView from the list's data and, for music and
 * set lists, the user's sort preferences. Each update picks one of two modes. Letter-section mode
 * is used when sections can be built from item keys. Percent-based fast-scroll mode is the
 * fallback when the sort style is not recognized. An empty list, or a list that yields no
 * sections, hides the bar. At most one scroll listener is attached at a time, because starting
 * either mode first detaches the one held in scroller.
 */
package com.prisario.music.view.index;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.entity.LyricFile;
import com.prisario.mediaplayer.lyric.entity.VideoLyricFile;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.ui.util.MusicPreferences;
import adapter.SectionScrollAdapter;
import ui.widget.IndexAdjuster;
import ui.widget.IndexLetter;
import ui.widget.SectionIndexUtil;
import util.ListUtils;
import util.ScreenUtils;

import java.util.List;

public class MusicIndexController {

    private final RecyclerView recyclerView;
    private final RecyclerIndexBar indexBar;
    /**
     * The listener currently driving the bar. Each successful mode start replaces it, and release
     * sets it to null.
     */
    private IndexScrollListener scroller;
    /**
     * Handed to each section listener when it is created, so setIndexer must be called before an
     * update that builds sections. A later call does not reach a listener that is already
     * attached.
     */
    private IndexAdjuster indexer;

    public MusicIndexController(RecyclerView recyclerView, RecyclerIndexBar recyclerIndexBar) {
        this.recyclerView = recyclerView;
        this.indexBar = recyclerIndexBar;
    }

    public void onResume() {
    }

    /**
     * Lyric files are always sectioned by name in forward order. There is no fast-scroll fallback
     * here, so a list that yields no sections just hides the bar.
     */
    public void updateLyricIndex(List<LyricFile> dataList) {
        if (ListUtils.size(dataList) != 0) {
            List<IndexLetter> sectionList = SectionIndexUtil.buildSections(dataList, LyricFile::getName, false);
            if (!sectionList.isEmpty()) {
                startSectionScroll(sectionList);
                return;
            }
        }
        indexBar.hide();
    }

    /** Video lyric and subtitle files are sectioned by name like lyric files. */
    public void updateVideoLyricIndex(List<VideoLyricFile> dataList) {
        if (ListUtils.size(dataList) != 0) {
            List<IndexLetter> sectionList = SectionIndexUtil.buildSections(dataList, VideoLyricFile::getName, false);
            if (!sectionList.isEmpty()) {
                startSectionScroll(sectionList);
                return;
            }
        }
        indexBar.hide();
    }

    public void updateMusicSetIndex(int setId, List<MusicSet> dataList) {
        if (ListUtils.size(dataList) == 0) {
            indexBar.hide();
            return;
        }

        boolean reverse;
        boolean recognized;

        // Each recognized set id reads its own reverse flag and sort style, and sections are built
        // only when that style equals the value expected for the id. For example, id -4 with style
        // "artist" gets letters, while id -4 with any other style, or an unlisted id such as -1,
        // falls back to fast scroll.
        if (setId == -5) {
            reverse = MusicPreferences.getInstance().isAlbumSortReverse();
            recognized = "album".equals(MusicPreferences.getInstance().getAlbumSortStyle());
        } else if (setId == -4) {
            reverse = MusicPreferences.getInstance().isArtistSortReverse();
            recognized = "artist".equals(MusicPreferences.getInstance().getArtistSortStyle());
        } else if (setId == -6) {
            reverse = MusicPreferences.getInstance().isFolderSortReverse();
            recognized = "name".equals(MusicPreferences.getInstance().getFolderSortStyle());
        } else if (setId == -8) {
            // This id has no dedicated getters, so it reads raw keys. With nothing stored, the
            // defaults give forward order and the "genres" style, which counts as recognized.
            reverse = MusicPreferences.getInstance().getBoolean("genre_sort_reverse", false);
            recognized = "genres".equals(MusicPreferences.getInstance().getString("genre_sort", "genres"));
        } else {
            reverse = false;
            recognized = false;
        }

        if (!recognized) {
            startFastScroll();
            return;
        }

        // Id -6 is sectioned by description; every other recognized id is sectioned by name.
        ListUtils.SectionKeyProvider<MusicSet, String> keyProvider = setId == -6
                ? set -> set.getDescription()
                : set -> set.getName();
        List<IndexLetter> sectionList = SectionIndexUtil.buildSections(dataList, keyProvider, reverse);
        if (!sectionList.isEmpty()) {
            startSectionScroll(sectionList);
            return;
        }
        indexBar.hide();
    }

    /**
     * An item whose id is -5 yields a null key; the album and artist keys below follow the same
     * rule.
     */
    private static String getTitleKey(Music music) {
        return music.getId() == -5 ? null : music.getTitle();
    }

    private static String getAlbumKey(Music music) {
        return music.getId() == -5 ? null : music.getAlbum();
    }

    private static String getArtistKey(Music music) {
        return music.getId() == -5 ? null : music.getArtist();
    }

    /**
     * Call this after the RecyclerView's layout manager is replaced, since listeners cache it. The
     * section listener then re-highlights its letter, and the fast listener refreshes its adapter.
     */
    public void refresh() {
        if (scroller != null) {
            scroller.updateLayoutManager();
        }
    }

    /** Detaches the current listener, so the bar no longer follows the list. */
    public void release() {
        if (scroller != null) {
            scroller.detach();
            scroller = null;
        }
    }

    public void updateMusicIndex(MusicSet set, List<Music> dataList) {
        if (ListUtils.size(dataList) == 0) {
            indexBar.hide();
            return;
        }

        // Only these five set ids take a sort from preferences keyed by the set id. Any other id,
        // or a style other than title, album or artist, leaves keyProvider null and falls back to
        // fast scroll.
        boolean supportedSort = set.getId() == -1 || set.getId() == -5 || set.getId() == -4 || set.getId() == -6 || set.getId() == -8;
        ListUtils.SectionKeyProvider<Music, String> keyProvider = null;
        boolean reverse = false;

        if (supportedSort) {
            reverse = MusicPreferences.getInstance().isSortReverse(set.getId());
            String sortKey = MusicPreferences.getInstance().getSortStyle(set.getId());
            if ("title".equals(sortKey)) {
                keyProvider = music -> getTitleKey(music);
            } else if ("album".equals(sortKey)) {
                keyProvider = music -> getAlbumKey(music);
            } else if ("artist".equals(sortKey)) {
                keyProvider = music -> getArtistKey(music);
            }
        }

        if (!supportedSort || keyProvider == null) {
            startFastScroll();
            return;
        }

        List<IndexLetter> sectionList = SectionIndexUtil.buildSections(dataList, keyProvider, reverse);
        if (!sectionList.isEmpty()) {
            startSectionScroll(sectionList);
            return;
        }
        indexBar.hide();
    }

    public void setIndexer(IndexAdjuster indexAdjuster) {
        this.indexer = indexAdjuster;
    }

    /**
     * Fast scroll needs the adapter to be a SectionScrollAdapter. Otherwise the old listener is
     * detached, nothing replaces it, and the bar is not hidden.
     */
    private void startFastScroll() {
        if (scroller != null) {
            scroller.detach();
        }
        if (recyclerView.getAdapter() instanceof SectionScrollAdapter) {
            scroller = new FastScrollListener(recyclerView, indexBar);
            scroller.attach();
        }
    }

    /**
     * Detaching first stops the old listener from receiving scroll events before the new one sets
     * the bar's letters.
     */
    private void startSectionScroll(List<IndexLetter> sectionList) {
        if (scroller != null) {
            scroller.detach();
        }
        scroller = new SectionScrollListener(recyclerView, indexBar, indexer, sectionList);
        scroller.attach();
    }

    /**
     * Caches the layout manager as a LinearLayoutManager, so the RecyclerView must use that class
     * or a subclass. Each scroll state change is passed to the bar so it can show while scrolling.
     */
    private static class IndexScrollListener extends RecyclerView.OnScrollListener {

        protected final RecyclerView recyclerView;
        protected final RecyclerIndexBar indexBar;
        protected LinearLayoutManager layoutManager;

        private IndexScrollListener(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
            this.recyclerView = recyclerView;
            this.indexBar = indexBar;
            this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        public void attach() {
            recyclerView.addOnScrollListener(this);
        }

        public void detach() {
            recyclerView.removeOnScrollListener(this);
        }

        public void updateLayoutManager() {
            layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            indexBar.showOnScroll(newState);
        }
    }

    /**
     * Keeps the bar's highlighted letter equal to the section of the first visible item, and
     * scrolls the list when the user picks a letter.
     */
    private static class SectionScrollListener extends IndexScrollListener implements RecyclerIndexBar.SelectionCallback<IndexLetter> {

        private final List<IndexLetter> sections;
        private boolean suppressNextScroll;
        protected final IndexAdjuster indexer;

        private SectionScrollListener(RecyclerView recyclerView, RecyclerIndexBar indexBar, IndexAdjuster indexer, List<IndexLetter> sections) {
            super(recyclerView, indexBar);
            this.sections = sections;
            this.indexer = indexer;
        }

        @Override
        public void attach() {
            super.attach();
            indexBar.setLetters(sections, this);
            // Highlights the current letter immediately instead of waiting for the first scroll
            // event.
            onScrolled(recyclerView, 0, 0);
        }

        @Override
        public void updateLayoutManager() {
            super.updateLayoutManager();
            onScrolled(recyclerView, 0, 0);
        }

        @Override
        public void onSelected(IndexLetter section) {
            int position = SectionIndexUtil.getSectionPosition(indexer, section);
            // The jump below fires onScrolled. This flag makes that one call skip recomputation,
            // so the picked letter stays highlighted even if the first visible item falls in
            // another section.
            suppressNextScroll = true;
            // An offset of 0 puts the section's first item at the top edge of the list.
            layoutManager.scrollToPositionWithOffset(position, 0);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Letters are only recomputed while the bar is allowed to show.
            if (suppressNextScroll) {
                suppressNextScroll = false;
                return;
            }
            if (indexBar.isAllowShown()) {
                IndexLetter section = SectionIndexUtil.findSection(sections, indexer, layoutManager.findFirstVisibleItemPosition());
                indexBar.setCurrentLetter(section);
            }
        }
    }

    /**
     * Moves the bar's thumb to the adapter's scroll percent and scrolls the adapter to a tapped
     * percent. It stays inactive until the adapter reports its scroll helper ready.
     */
    private static class FastScrollListener extends IndexScrollListener implements RecyclerIndexBar.SelectionCallback<Float>, SectionScrollAdapter.ScrollHelperListener {

        private final SectionScrollAdapter fastScrollAdapter;

        private FastScrollListener(RecyclerView recyclerView, RecyclerIndexBar indexBar) {
            super(recyclerView, indexBar);
            this.fastScrollAdapter = (SectionScrollAdapter) recyclerView.getAdapter();
        }

        @Override
        public void onScrollHelperReady(SectionScrollAdapter.ScrollHelper scrollHelper) {
            // The bar is kept only when the content is taller than the whole screen, not the list
            // view. For example, 1800 px of rows on a 2000 px screen hides it.
            if (scrollHelper.getTotalHeight() > ScreenUtils.getScreenHeight(recyclerView.getContext())) {
                indexBar.setFastScrollListener(this);
                onScrolled(recyclerView, 0, 0);
            } else {
                indexBar.hide();
            }
        }

        @Override
        public void attach() {
            super.attach();
            fastScrollAdapter.setHelperListener(this);
        }

        @Override
        public void detach() {
            super.detach();
            // Unregistering stops the adapter from calling back into a listener that is no longer
            // attached.
            fastScrollAdapter.setHelperListener(null);
        }

        @Override
        public void updateLayoutManager() {
            super.updateLayoutManager();
            fastScrollAdapter.refresh();
        }

        @Override
        public void onSelected(Float percent) {
            fastScrollAdapter.scrollToPercent(percent);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (indexBar.isAllowShown()) {
                indexBar.setFastScrollPercent(fastScrollAdapter.getScrollPercent());
            }
        }
    }
}
