/*
 * Shows one music set under a collapsing header, with the song list itself hosted as a
 * MusicSetFragment in a child container. The set comes from the fragment arguments; when none was
 * passed, a tracks set is built with MusicSetUtil. initViews finds the views and calls
 * refreshContent, which sets the title and header, starts the background load and swaps in the
 * child list. The background task fills the same musicSet field from MusicDatabase, and
 * onBackgroundResult then redraws the cover and title from that field. Scrolling the app bar fades
 * the cover, and rename events update the title when they involve this set.
 */
package app.fragment;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.prisario.music.activity.ActivityAlbumMusic;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.LocationRefresher;
import com.prisario.music.view.MaskImageView;
import com.prisario.music.view.index.RecyclerLocationView;

import dialog.MusicPopupDialog;

import events.MusicSetPairEvent;

import app.database.MusicDatabase;
import app.image.CoverLoader;
import app.theme.ThemeBase;
import app.theme.ViewThemeApplier;
import app.ui.behavior.AppBarHelper;
import app.ui.util.MusicSetUtil;
import app.ui.util.ToolbarUtils;

import dialog.DialogManager;

import theme.Theme;
import app.theme.ThemeManager;

import util.NetworkUtil;
import util.ReceiverUtils;
import util.ScreenUtils;
import util.StatusBarUtil;

/**
 * 表示一个歌曲列表的fragment
 */
public class AlbumMusicFragment extends MusicPopupDialog implements Toolbar.OnMenuItemClickListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Shared by every method here: it is assigned in initViews and then filled in place by the
     * background load.
     */
    private MusicSet musicSet;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout coordinatorLayout;
    private MaskImageView coverImage;
    private AppBarLayout appBarLayout;
    /**
     * Last collapse fraction from onOffsetChanged: 0 when fully expanded and 1 when fully
     * collapsed.
     */
    private float scrollProgress;
    private CustomFloatingActionButton2 floatingButton;
    private RecyclerLocationView locationView;

    public static AlbumMusicFragment newInstance(MusicSet set) {
        AlbumMusicFragment fragment = new AlbumMusicFragment();
        Bundle bundle = new Bundle();
        // Stored under "KEY_MUSIC_SET", the key that loadMusicSet reads back.
        bundle.putParcelable("KEY_MUSIC_SET", set);
        fragment.setArguments(bundle);
        return fragment;
    }

    private MusicSet loadMusicSet() {
        Bundle bundle = getArguments();
        MusicSet musicSet = bundle != null ? bundle.getParcelable("KEY_MUSIC_SET") : null;
        // A missing bundle and a missing set both fall back to a newly built tracks set.
        return musicSet == null ? MusicSetUtil.createTracksSet(activity) : musicSet;
    }

    private boolean updateTitleEnabled() {
        // Only sets with id -5, -4 or -8 get the collapsing title and cover header. The flag is
        // returned so that callers resize the header only in that case.
        boolean result = musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
        collapsingToolbar.setTitleEnabled(result);
        return result;
    }

    private void updateCollapsingHeight() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        // The header is 60% of the screen height, truncated to an int: a 2000 px screen gives 1200
        // px. onConfigurationChanged runs this again, so the header follows the new screen height.
        params.height = (int) (ScreenUtils.getScreenHeight(activity) * 0.6f);
        collapsingToolbar.setLayoutParams(params);
    }

    private void refreshContent() {
        toolbar.setTitle(MusicSetUtil.getDisplayPath(musicSet));
        if (updateTitleEnabled()) {
            updateCollapsingHeight();
            // The cover is set up only for header sets. It is loaded now with default_cover as the
            // fallback, and loaded again in onBackgroundResult once the database has filled the
            // set.
            coverImage.setBackgroundColor(0x33000000);
            CoverLoader.loadCover(coverImage, musicSet, R.drawable.default_cover);
        }
        // onPlayerReady starts the background load, so the set's contents are reloaded on every
        // refresh.
        onPlayerReady();
        // Child transactions need an attached fragment; without a host, getChildFragmentManager
        // would throw.
        if (getHost() != null) {
            // Any list already in the container is replaced by one for this set, tagged with the
            // MusicSetFragment class name.
            getChildFragmentManager().beginTransaction().replace(R.id.main_child_fragment_container, MusicSetFragment.newInstance(musicSet), MusicSetFragment.class.getSimpleName()).commit();
            hidePopup(floatingButton, locationView);
        }
    }

    @Override
    public void onObjectChanged(Object event) {
        super.onObjectChanged(event);
        if (event instanceof MusicSetPairEvent) {
            MusicSetPairEvent pairEvent = (MusicSetPairEvent) event;
            MusicSet oldSet = pairEvent.getFirstSet();
            MusicSet newSet = pairEvent.getSecondSet();
            // A rename event matches when either its old set or its new set equals the shown one.
            // The name is copied from the new set, and both the toolbar title and the collapsing
            // title are reset.
            if (oldSet.equals(musicSet) || newSet.equals(musicSet)) {
                musicSet.setName(newSet.getName());
                toolbar.setTitle(MusicSetUtil.getDisplayPath(musicSet));
                collapsingToolbar.setTitle(toolbar.getTitle());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_album_music;
    }

    @Override
    public boolean applyTheme(Theme theme, Object element, View view) {
        // "titleBackgroundColor" is handled only for dark themes. In light themes the element
        // falls through the other checks to the base class.
        if ("titleBackgroundColor".equals(element) && theme.isDarkTheme()) {
            view.setBackgroundColor(0x33000000);
            return true;
        } else if ("toolbarWhite".equals(element)) {
            // Icons turn white when the host is ActivityAlbumMusic or the set has a header id. The
            // binding callback must be a ViewThemeApplier, or the cast throws.
            boolean whiteIcons = activity instanceof ActivityAlbumMusic || musicSet.getId() == -5 || musicSet.getId() == -4 || musicSet.getId() == -8;
            int toolbarIconColor = whiteIcons ? Color.WHITE : theme.getIconColor();
            int textColor = theme.getSecondaryColor();
            ViewThemeApplier applier = (ViewThemeApplier) ThemeManager.getInstance().getBindingCallback();
            applier.applyToolbar(toolbar, toolbarIconColor, textColor);
            return true;
        } else if ("floatingButton".equals(element)) {
            if (view instanceof CustomFloatingActionButton2) {
                // For the four named themes, a primary color equal to the title color is replaced
                // by the fixed tint 0xffd0bb06. Every other theme uses the primary color as is.
                if ("theme_two".equals(((ThemeBase) theme).getThemeName()) || "theme_fives".equals(((ThemeBase) theme).getThemeName()) || "theme_eight".equals(((ThemeBase) theme).getThemeName()) || "theme_ten".equals(((ThemeBase) theme).getThemeName())) {
                    ((CustomFloatingActionButton2) view).setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor() == theme.getTitleColor() ? 0xffd0bb06 : theme.getPrimaryColor()));
                } else {
                    ((CustomFloatingActionButton2) view).setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
                }
                ((CustomFloatingActionButton2) view).setRippleColor(0x33ffffff);
            }
            // Returns true even when the view is not a CustomFloatingActionButton2, so the base
            // class never handles "floatingButton".
            return true;
        }
        return super.applyTheme(theme, element, view);
    }

    @Override
    public void onPlayerReady() {
        startBackgroundTask();
    }

    @Override
    protected Object doInBackground(Object param) {
        // Loads the set's data into the same object and returns it; onBackgroundResult reads the
        // field rather than its result argument.
        MusicDatabase.getInstance().loadSet(musicSet);
        return musicSet;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Must run first, because refreshContent, applyTheme and the callbacks all read musicSet.
        musicSet = loadMusicSet();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.music_menu);
        // The overflow item's action view gets this fragment as its click listener, so its taps
        // arrive in onClick rather than onMenuItemClick.
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        toolbar.setOnMenuItemClickListener(this);
        ToolbarUtils.enableTitleAutoSize(toolbar);
        ToolbarUtils.applyTheme(toolbar, ThemeManager.getInstance().getTheme());
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        collapsingToolbar = rootView.findViewById(R.id.collapsing_toolbar);
        // A color of 0 is fully transparent, so neither scrim tints the collapsed bar or the
        // status bar.
        collapsingToolbar.setContentScrimColor(0);
        collapsingToolbar.setStatusBarScrimColor(0);
        // In right-to-left layouts the collapsed title aligns to the end side.
        collapsingToolbar.setCollapsedTitleGravity(ReceiverUtils.isRtl(activity) ? Gravity.END : Gravity.START);
        appBarLayout = rootView.findViewById(R.id.appbar_layout);
        appBarLayout.addOnOffsetChangedListener(this);
        coverImage = rootView.findViewById(R.id.musicset_album);
        floatingButton = rootView.findViewById(R.id.main_float_button);
        locationView = rootView.findViewById(R.id.recyclerview_location);
        // Starts hidden; only the posted work in hidePopup, through a child fragment, decides
        // later visibility.
        locationView.setAllowShown(false);
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationView.onClick(locationView);
                // After the location view handles the tap, the app bar collapses without
                // animation.
                appBarLayout.setExpanded(false, false);
            }
        });
        // Called last because it uses every view found above.
        refreshContent();
    }

    @Override
    protected void onBackgroundResult(Object param, Object result) {
        // isTitleEnabled reflects the last updateTitleEnabled call, so only header sets reload the
        // cover here.
        if (collapsingToolbar.isTitleEnabled()) {
            CoverLoader.loadCover(coverImage, musicSet, R.drawable.default_cover);
        }
        toolbar.setTitle(MusicSetUtil.getDisplayPath(musicSet));
        collapsingToolbar.setTitle(toolbar.getTitle());
        // Dragging the app bar is allowed only when the set has at least one song; a count of 0
        // turns it off.
        AppBarHelper.setDragEnabled(coordinatorLayout, musicSet.getMusicCount() > 0);
    }

    @Override
    public void hidePopup(LocationRefresher refresher, RecyclerLocationView locationView) {
        if (contentView != null) {
            // The work is queued on the view's message loop, so it runs after the current call
            // returns and finds the child fragment at that time. A null contentView skips
            // everything.
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (getHost() != null) {
                        MusicPopupDialog childFragment = getChildFragment();
                        // With a child list, the child decides how the popups show. Without one,
                        // the button is refreshed with nulls and the location view stays hidden.
                        if (childFragment != null) {
                            childFragment.hidePopup(floatingButton, AlbumMusicFragment.this.locationView);
                        } else {
                            floatingButton.refresh(null, null);
                            AlbumMusicFragment.this.locationView.setAllowShown(false);
                        }
                    }
                }
            });
        }
    }

    public MusicPopupDialog getChildFragment() {
        // Returns null when the container is empty, and throws ClassCastException if it holds a
        // fragment that is not a MusicPopupDialog.
        return (MusicPopupDialog) getChildFragmentManager().findFragmentById(R.id.main_child_fragment_container);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menu_more) {
            MusicPopupDialog dialog = getChildFragment();
            // Only a MusicSetFragment child can show the more menu; with any other child the tap
            // does nothing.
            if (dialog instanceof MusicSetFragment) {
                ((MusicSetFragment) dialog).showPopupMenu(v);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (updateTitleEnabled()) {
            updateCollapsingHeight();
        }
    }

    @Override
    public void onDestroyView() {
        // Open dialogs are dismissed before the base class tears the view down.
        DialogManager.dismissAll();
        super.onDestroyView();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.main_search) {
            // Search opens only when a network is available; with none, the tap is still consumed.
            if (NetworkUtil.isNetworkAvailable()) {
                ActivitySearch.start(activity);
            }
        }
        // Every item is reported as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float progress = 0f;
        float totalRange = appBarLayout.getTotalScrollRange();
        // A zero range leaves progress at 0 and avoids a division by zero. With a range of 600 and
        // an offset of -150, progress is 0.25 and the cover alpha becomes 0.75.
        if (totalRange > 0) {
            progress = Math.abs(verticalOffset) / totalRange;
        }
        scrollProgress = progress;
        // The status bar switches to dark mode only at progress 1 (fully collapsed) under a dark
        // theme.
        coverImage.setAlpha(1f - progress);
        // 状态栏模式
        StatusBarUtil.setStatusBarDarkMode(activity, progress >= 1.0 && ThemeManager.getInstance().getTheme().isDarkTheme());
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
    }

}
