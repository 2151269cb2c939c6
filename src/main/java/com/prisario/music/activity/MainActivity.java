package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import audio.mediaplayer.ipod.musicplayer.R;

import app.fragment.MainFragment;
import app.fragment.SlidingMenuFragment;
import app.ui.util.AdHelper;
import basefragment.BaseFragment;
import com.prisario.music.activity.base.BaseActivity;

/**
 * The music library: the tabbed MainFragment, with the side menu in a drawer.
 */
public class MainActivity extends BaseActivity {

    private DrawerLayout drawerLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_test;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        drawerLayout = view.findViewById(R.id.main_drawer_layout);
        // After a restore the fragment manager brings the fragments back itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_menu, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_container, MainFragment.newInstance(), MainFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
    }

    public void showFragment(BaseFragment fragment, boolean addToBackStack) {
        showFragment(fragment, addToBackStack, false);
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animation) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animation) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        }
        transaction.replace(R.id.main_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** An empty library opens the side menu, where music can be scanned for. */
    public void onLibraryEmpty() {
        if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /** The playlists tab is a feature entry: it may show the feature ad. */
    public void onSpecialTabSelected() {
        AdHelper.showFeatureAd(this, false);
    }

    /** The "view as" setting changed: the current page lays its list out again. */
    public void onViewModeChanged() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).resetCurrentPage();
        }
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }
}
