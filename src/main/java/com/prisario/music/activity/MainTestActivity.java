/*
 * Runs the main screen: a drawer holding the sliding-menu fragment, a main content fragment, and a
 * ViewFlipHelper over the children of the root view that switches pages. Page index 1 is selected
 * together with the full-lyric fragment, and index 0 is the page that Back returns to first.
 * Drawer state and flip index are saved under "show_menu" and "KEY_FLIP_POSITION" in
 * onSaveInstanceState and read back in setupViews. A pending-ad flag is set when a BaseActivity
 * screen is started for a result, cleared in onActivityResult for request 21, and the pending ad
 * is shown in onResume. The visualizer timer is enabled only between onResume and onPause.
 */
package com.prisario.music.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import app.dialog.AppInitializer;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.activity.model.ViewFlipHelper;
import com.lb.library.AndroidUtil;

import permission.PermissionHelper;

import app.audio.effect.VisualizerTimer;

import util.ClassUtil;
import util.DensityUtil;
import util.ScreenUtils;
import util.StatusBarUtil;

import app.fragment.FullLyricFragment;
import app.fragment.MainFullFragment;
import app.fragment.SlidingMenuFragment;

import app.ui.util.ViewBinder;
import app.ui.util.AdHelper;
import app.ui.util.ShortcutUtil;

import app.theme.ThemeBase;

import theme.Theme;
import app.theme.ThemeManager;

import session.SessionManager;

public class MainTestActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private ViewFlipHelper flipHelper;

    public static int lastPlayPageIndex = 1;


    private void setupViews(View contentView, Bundle savedInstanceState) {
        ViewBinder.bindViewsById(findViewById(R.id.main_skin), R.id.main_menu);
        ViewBinder.bindViewsById(findViewById(R.id.main_skin), R.id.music_play_lyric_container);

        flipHelper = new ViewFlipHelper();
        flipHelper.bindChildViews((ViewGroup) findViewById(R.id.main_root));

        View menuView = contentView.findViewById(R.id.main_menu);
        ViewGroup.LayoutParams drawerLayoutParams;
        // Tablets get a drawer 0.8 of the screen width and phones 0.4; on a 1080 px wide phone the
        // menu is 432 px wide and fills the height.
        if (ScreenUtils.isTablet(this)) {
            drawerLayoutParams = new DrawerLayout.LayoutParams((int) (0.8F * ScreenUtils.getScreenWidth(this)), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            drawerLayoutParams = new DrawerLayout.LayoutParams((int) (0.4F * ScreenUtils.getScreenWidth(this)), ViewGroup.LayoutParams.MATCH_PARENT);
        }
        ((DrawerLayout.LayoutParams) drawerLayoutParams).gravity = GravityCompat.START;

        menuView.setLayoutParams(drawerLayoutParams);

        drawerLayout = (DrawerLayout) contentView.findViewById(R.id.main_drawer_layout);
        drawerLayout.setDrawerElevation(DensityUtil.dpToPx(this, 4.0F));
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        contentView.findViewById(R.id.main_menu).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so they don't reach the content behind the menu
                return true;
            }
        });

        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them itself, so adding them again would stack duplicates.
        if (savedInstanceState == null) {
            MainFullFragment mainFragment = new MainFullFragment();
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.main_menu, new SlidingMenuFragment(), SlidingMenuFragment.class.getSimpleName())
                    .replace(R.id.main_container, mainFragment, MainFullFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }
        else {
            // A bundle without the key falls back to page 0.
            flipHelper.setCurrentIndex(savedInstanceState.getInt("KEY_FLIP_POSITION", 0));
            if (drawerLayout != null) {
                boolean menuVisible = savedInstanceState.getBoolean("show_menu");
                if (menuVisible) {
                    drawerLayout.openDrawer(GravityCompat.START);
                } else {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
            }
            // Only the restore branch reapplies the theme inside this method.
            applyTheme(true);
        }

        SessionManager.getInstance().handleState(this, savedInstanceState);
    }

    /**
     * With false, the root background is cleared with resource 0 and false is passed to the status
     * bar call; with true, the theme's background and its dark flag are used.
     */
    public void applyTheme(boolean changeBackground) {
        ThemeBase theme = (ThemeBase) ThemeManager.getInstance().getTheme();
        StatusBarUtil.setLightStatusBar(this, changeBackground && theme.isDark());
        findViewById(R.id.main_root).setBackgroundResource(changeBackground ? theme.getBackgroundResId() : 0);
    }

    public void toggleDrawer() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        }
    }

    public void exitApp() {
        // The runnable runs through the exit interstitial helper; if nothing is playing the
        // services are stopped, otherwise AndroidUtil.end is called with this activity.
        AdHelper.showExitInterstitial(this, new Runnable() {
            @Override
            public void run() {
                if (!AudioController.getInstance().isPlaying()) {
                    new AppInitializer().stopServices();
                } else {
                    AndroidUtil.end(MainTestActivity.this);
                }
            }
        });
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public void showLyricFragment() {
        if (flipHelper != null) {
            String tag = FullLyricFragment.class.getName();
            if (getSupportFragmentManager().findFragmentByTag(tag)  == null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.music_play_lyric_container, new FullLyricFragment(), tag)
                        .commitAllowingStateLoss();
            }

            flipHelper.setCurrentIndex(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pending-ad flag is cleared only for request 21 and only when PermissionHelper
        // accepts the current configuration.
        if (21 == requestCode && PermissionHelper.checkConfiguration(getResources().getConfiguration())) {
            AdHelper.setAdPending(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled in layers: a non-zero page flips to 0, then an open drawer closes, then
        // the fragment back stack pops, and only when all are idle does the exit flow start.
        if (flipHelper.getCurrentIndex() != 0) {
            flipHelper.setCurrentIndex(0);
            return;
        }

        if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(GravityCompat.START))) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
            return;
        }
        exitApp();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the drawer only when no fragment is on the back stack; otherwise
        // normal key handling applies.
        if (keyCode == KeyEvent.KEYCODE_MENU && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toggleDrawer();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes false here, while initViews passes true for the launch intent.
        ShortcutUtil.handleShortcutIntent(this, intent, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        VisualizerTimer.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.showPendingAd(this);
        VisualizerTimer.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both values are written before super so they go into the same bundle that setupViews
        // reads on recreation.
        if (drawerLayout != null) {
            if (outState == null) {
                outState = new Bundle();
            }
            outState.putBoolean("show_menu", drawerLayout.isDrawerOpen(GravityCompat.START));
        }
        if (flipHelper != null) {
            outState.putInt("KEY_FLIP_POSITION", flipHelper.getCurrentIndex());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Sets the zoom-in entry animation with no exit animation for the previous screen.
        overridePendingTransition(R.anim.zoom_in, 0);
        setupViews(view, savedInstanceState);

        ShortcutUtil.handleShortcutIntent(this, getIntent(), true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ComponentName componentName = intent.getComponent();
        // Only intents with an explicit component whose class matches BaseActivity through
        // ClassUtil mark an ad as pending; implicit intents have no component and are skipped.
        if (componentName != null && ClassUtil.isClassNameMatch(componentName.getClassName(), BaseActivity.class)) {
            AdHelper.setAdPending(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_test;
    }

    @Override
    public void applyTheme(Theme theme) {
        // After the base theming, the background and status bar are refreshed with the background
        // enabled.
        super.applyTheme(theme);
        applyTheme(true);
    }
}
