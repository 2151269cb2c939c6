/*
 * Builds the settings screen's controller list once the views exist, then passes each lifecycle
 * step, player event and theme change to every controller in the order they were added. The
 * controllers list is the only state, and it is filled only in initViews. On start and resume the
 * base class runs first and the controllers after it. On pause the controllers run first and the
 * base class last. Any callback that arrives before initViews reaches no controller.
 */
package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import settings.GeneralSettings;
import settings.HiddenFolderController;
import settings.LockScreenController;
import settings.NotificationSettings;
import settings.PlaybackSettingController;
import settings.PlaylistSettings;
import settings.ReplayGainSettings;
import settings.SettingController;
import settings.StatusBarLyricsController;
import settings.ThemeSettingController;
import theme.Theme;
import util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screen: each section's controller binds its own items and is told of the
 * screen's lifecycle, of theme changes and of the player's events.
 */
public class ActivitySetting extends BaseActivity {

    /**
     * Filled only by initViews. The order of adding is the order in which every later callback
     * reaches the controllers.
     */
    private final List<SettingController> controllers = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarPadding(view.findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // Clearing first means that a second call to initViews does not register each section
        // twice, which would double every callback.
        controllers.clear();
        controllers.add(new GeneralSettings(this));
        controllers.add(new PlaybackSettingController(this));
        controllers.add(new HiddenFolderController(this));
        controllers.add(new PlaylistSettings(this));
        controllers.add(new ReplayGainSettings(this));
        controllers.add(new ThemeSettingController(this));
        controllers.add(new LockScreenController(this));
        controllers.add(new NotificationSettings(this));
        controllers.add(new StatusBarLyricsController(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (SettingController controller : controllers) {
            controller.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (SettingController controller : controllers) {
            controller.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The controllers are paused before super.onPause, so they run while the screen is still
        // resumed. This is the reverse of onStart and onResume, where the base class runs first.
        for (SettingController controller : controllers) {
            controller.onPause();
        }
        super.onPause();
    }

    @Override
    public void onObjectChanged(Object object) {
        // Every event object goes to each controller unfiltered, and each controller decides for
        // itself whether the object concerns it.
        for (SettingController controller : controllers) {
            controller.onEvent(object);
        }
    }

    @Override
    public void applyTheme(Theme theme) {
        // The base theme (bottom padding and status bar colour) is applied before the controllers
        // restyle their own items, so they see the screen already themed.
        super.applyTheme(theme);
        for (SettingController controller : controllers) {
            controller.onThemeChanged(theme);
        }
    }
}
