package com.prisario.music.activity.base;

import android.app.Application;

import app.dialog.AppInitializer;
import app.ui.util.AdHelper;
import app.ui.util.ShortcutUtil;
import util.AppContext;

/**
 * The app's Application: hands itself to AppContext, runs the app's start-up work, offers the
 * launcher shortcuts and sets up the ads, before any screen, service or receiver runs.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.getInstance().init(this);
        new AppInitializer().initialize(this);
        ShortcutUtil.addShortcuts(this);
        AdHelper.setupAds(this);
    }

    /** True while a screen of the app is alive. */
    public static boolean isAppActive() {
        return AppContext.getInstance().getActivityCount() > 0;
    }
}
