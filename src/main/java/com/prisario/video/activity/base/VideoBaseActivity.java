package com.prisario.video.activity.base;

import android.os.Bundle;
import android.view.View;

import bus.EventBus;
import com.prisario.base.activity.BActivity;
import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;
import util.StatusBarUtil;

/**
 * Base of the video screens: takes the events it subscribes to while it lives, lays the content
 * under the status bar and themes it.
 */
public abstract class VideoBaseActivity extends BActivity implements BindingCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    /** False for screens that set up the status bar themselves. */
    protected boolean isDefaultStyle() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (isDefaultStyle()) {
            StatusBarUtil.initStatusBar(this, false, true);
        }
    }

    @Override
    protected void applyTheme() {
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    public void applyTheme(Theme theme) {
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
}
