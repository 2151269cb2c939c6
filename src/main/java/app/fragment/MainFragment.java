/*
 * Shows the main music screen: a toolbar and a tab strip bound to a ViewPager2 whose pages are
 * fragments built from the tab list that MainTabHelper loads. The same tabItems list maps pager
 * positions to tab ids, both when the saved tab is restored after layout and when the current one
 * is saved in onPause. Tab selection notifies the host activity, and popup hiding is forwarded to
 * the page currently shown, found by the tag the adapter generates.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import audio.mediaplayer.ipod.musicplayer.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.view.LocationRefresher;
import com.prisario.music.view.index.RecyclerLocationView;

import adapter.TabFragmentStateAdapter;
import app.ui.util.AdHelper;
import app.ui.util.MusicPreferences;
import app.ui.util.ToolbarUtils;
import app.ui2.MainTabHelper;
import dialog.MusicPopupDialog;
import util.NetworkUtil;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.List;
import java.util.Objects;

public class MainFragment extends MusicPopupDialog
    implements Toolbar.OnMenuItemClickListener, TabLayout.OnTabSelectedListener {

  private Toolbar toolbar;
  private TabLayout tabLayout;
  private ViewPager2 pager;
  private AppBarLayout appBar;
  private List<MainTabHelper.TabItem> tabItems;
  private TabPagerAdapter adapter;

  public static MainFragment newInstance() {
    return new MainFragment();
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_main;
  }

  @Override
  protected void initViews(View root, LayoutInflater inflater, Bundle savedInstanceState) {
    StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));
    toolbar = root.findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.vector_menu_back);
    toolbar.setTitle(R.string.music_player);
    toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
    // Hosts that are an ActivityTheme get the alternate menu resource; every other host gets the
    // default menu.
    toolbar.inflateMenu(
        activity instanceof ActivityTheme
            ? R.menu.menu_fragment_main_2
            : R.menu.menu_fragment_main);
    toolbar.setOnMenuItemClickListener(this);
    ToolbarUtils.enableTitleAutoSize(toolbar);

    appBar = root.findViewById(R.id.appbar_layout);
    tabLayout = root.findViewById(R.id.tab_layout);
    pager = root.findViewById(R.id.pager);
    tabItems = MainTabHelper.loadTabList();
    // Fragments and titles both come from tabItems, so index i of each list describes the same
    // tab.
    adapter =
        new TabPagerAdapter(
            this,
            MainTabHelper.createTabs(pager.getContext(), tabItems),
            MainTabHelper.getTabNames(pager.getContext(), tabItems));
    pager.setAdapter(adapter);
    adapter.attachTo(tabLayout, pager);
    tabLayout.addOnTabSelectedListener(this);

    // Restore the last selected tab once the pager is ready.
    ViewUtils.runWhenLaidOut(
        pager,
        () -> {
          // The stored value is a tab id, not a position, so it is turned back into an index among
          // the enabled tabs.
          int tabId = MusicPreferences.getInstance().getTabId();
          int index = MainTabHelper.getEnabledIndex(tabItems, tabId);
          pager.setCurrentItem(index, false);
          // Called by hand because setting the current page may cause no selection change, for
          // example when the restored index is already selected, and the activity would then not
          // be notified.
          onTabSelected(tabLayout.getTabAt(pager.getCurrentItem()));
        });
  }

  @Override
  protected void onLandscapeChanged(boolean landscape) {
    super.onLandscapeChanged(landscape);
    if (tabLayout != null) {
      // Posted so re-selection runs after the orientation change is processed; requireNonNull
      // turns a missing tab into an exception that the empty catch absorbs.
      tabLayout.post(
          () -> {
            try {
              Objects.requireNonNull(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()))
                  .select();
            } catch (Exception ignored) {
            }
          });
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Search opens only when the network is available; returning false reports the click as not
    // consumed.
    if (item.getItemId() == R.id.main_search && NetworkUtil.isNetworkAvailable()) {
      ActivitySearch.start(activity);
    }
    return false;
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    activity.notifyTabChanged();
    int tabId = MainTabHelper.getTabIdAt(tabItems, tab.getPosition());
    // The extra callback runs only for the tab whose id is 4, and only when the host is a
    // MainActivity.
    if (activity instanceof MainActivity && tabId == 4) {
      ((MainActivity) activity).onSpecialTabSelected();
    }
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {}

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {}

  @Override
  public void onPause() {
    super.onPause();
    // The position is saved as a tab id, matching what initViews reads back through
    // getEnabledIndex.
    int selectedIndex = pager.getCurrentItem();
    if (tabItems != null) {
      MusicPreferences.getInstance()
          .setTabId(MainTabHelper.getTabIdAt(tabItems, selectedIndex));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshIfVisible();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    refreshIfVisible();
  }

  /**
   * Called from both onResume and onHiddenChanged; the checks make the pending ad show only while
   * this fragment is resumed and not hidden.
   */
  private void refreshIfVisible() {
    if (activity instanceof MainActivity && !isHidden() && isResumed()) {
      AdHelper.showPendingAd(activity);
    }
  }

  public void resetCurrentPage() {
    // A null result passes the cast and fails the instanceof test, so nothing happens.
    MusicPopupDialog fragment = (MusicPopupDialog) getCurrentFragment();
    if (fragment instanceof AlbumListFragment) {
      ((AlbumListFragment) fragment).updateLayoutManager();
    }
  }

  @Override
  public void hidePopup(LocationRefresher locationRefresher, RecyclerLocationView locationView) {
    super.hidePopup(locationRefresher, locationView);
    if (pager != null) {
      // Deferred with post so the child fragment is reached after this fragment's own popup has
      // been hidden.
      pager.post(
          () -> {
            try {
              MusicPopupDialog fragment =
                  (MusicPopupDialog) getCurrentFragment();
              if (fragment != null) {
                fragment.hidePopup(locationRefresher, locationView);
                if (fragment instanceof MusicSetFragment) {
                  ((MusicSetFragment) fragment).updateLocationView();
                }
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          });
    }
  }

  public Fragment getCurrentFragment() {
    try {
      // The tag comes from the adapter, built from the pager id and the current position; null is
      // returned when no fragment has that tag or when the lookup throws.
      return getChildFragmentManager().findFragmentByTag(
          adapter.createFragmentTag(pager.getId(), pager.getCurrentItem()));
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Serves fragments built ahead of time, so createFragment hands back the same instance for a
   * position instead of a new one.
   */
  private class TabPagerAdapter extends TabFragmentStateAdapter {

    private List<MusicPopupDialog> fragments;
    private List<String> titles;

    public TabPagerAdapter(
        Fragment fragment, List<MusicPopupDialog> fragments, List<String> titles) {
      super(fragment);
      this.titles = titles;
      this.fragments = fragments;
    }

    @Override
    public String getTitle(int position) {
      // Without titles, the page fragment's simple class name is used as its title.
      return titles == null ? fragments.get(position).getClass().getSimpleName() : titles.get(position);
    }

    @Override
    public Fragment createFragment(int position) {
      return fragments.get(position);
    }

    @Override
    public int getItemCount() {
      return fragments == null ? 0 : fragments.size();
    }
  }

  public void expandAppBar() {
    if (appBar != null) {
      // The app bar expands at once, with no animation.
      appBar.setExpanded(true, false);
    }
  }
}
