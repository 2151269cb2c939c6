package com.prisario.music.activity.base;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import theme.Theme;
import app.theme.ThemeManager;

/**
 * Base of the music screens: themes the content with the current theme once its views are bound,
 * and again on each theme change (AudioController's listeners get applyTheme), pads the content
 * above the control bar and hides the banner of the screens that show no ads.
 */
public abstract class BaseActivity extends BMusicActivity {

    /** False keeps the current theme off the content on creation. */
    protected boolean applyDefaultTheme() {
        return true;
    }

    @Override
    protected void applyTheme() {
        if (!isAdEnabled()) {
            View banner = findViewById(R.id.main_adv_banner_layout);
            if (banner != null) {
                banner.setVisibility(View.GONE);
            }
        }
        if (applyDefaultTheme()) {
            applyTheme(ThemeManager.getInstance().getTheme());
        }
    }

    /** False hides the screen's banner ad. */
    protected boolean isAdEnabled() {
        return true;
    }

    /** Padding under the content, so the control bar does not cover it. */
    protected int getBottomPadding(Theme theme) {
        return 0;
    }

    /** Colour of the status bar while it is not transparent. */
    protected int getThemeColor(Theme theme) {
        return 0;
    }

    /** Told when the library's tab changes. */
    public void notifyTabChanged() {
    }

    @Override
    public void applyTheme(Theme theme) {
        super.applyTheme(theme);
        if (rootView != null) {
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(), rootView.getPaddingRight(), getBottomPadding(theme));
        }
        if (isStatusBarEnabled() && !isItemEnabled(theme) && getThemeColor(theme) != 0) {
            getWindow().setStatusBarColor(getThemeColor(theme));
        }
    }
}
