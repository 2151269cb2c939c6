package com.prisario.music.activity.base;

import theme.Theme;
import app.theme.ThemeManager;

/**
 * Base of the music screens: themes the content with the current theme once its views are bound,
 * and again on each theme change.
 */
public abstract class BaseActivity extends BMusicActivity {

    /** False keeps the current theme off the content on creation. */
    protected boolean applyDefaultTheme() {
        return true;
    }

    @Override
    protected void applyTheme() {
        if (applyDefaultTheme()) {
            applyTheme(ThemeManager.getInstance().getTheme());
        }
    }

    public void onThemeChanged(Theme theme) {
        applyTheme(theme);
    }
}
