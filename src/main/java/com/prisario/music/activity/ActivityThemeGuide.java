/*
 * A full-screen theme guide with a looping banner of theme previews and a thumbnail strip that
 * follows it. Each page selection previews that theme on the whole screen, sets the status bar
 * style, animates the title and records currentIndex. The start button commits the thumbnail's
 * selected theme and goes to MainTestActivity; back goes there without committing. Banner autoplay
 * follows the lifecycle: it starts in onResume, stops in onPause, and the banner is destroyed on
 * orientation change and in onDestroy.
 */
package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnPageChangeListener;

import app.theme.ThemeBase;

import app.listener.ItemClickListener;

import util.DensityUtil;
import util.DrawableUtil;
import util.IntentUtil;
import util.ScreenUtils;
import util.StatusBarUtil;
import util.ViewUtils;

import java.util.List;

import skin.OverlayDrawable;
import theme.Theme;
import app.theme.ThemeManager;

import adapter.BannerThemeAdapter;
import adapter.ThemeIndicatorAdapter;

public class ActivityThemeGuide extends BaseActivity implements OnPageChangeListener, ItemClickListener<ThemeBase>, View.OnClickListener {

    private Banner<ThemeBase, BannerThemeAdapter> banner;
    private ThemeIndicatorAdapter thumbAdapter;
    private BannerThemeAdapter bannerAdapter;
    private RecyclerView thumbList;
    private List<ThemeBase> themes;
    private TextView titleView;
    private Animation titleAnimation;
    /**
     * Last selected page, zero-based. initViews starts the banner and the preview from it, so a
     * rebuild keeps the same theme.
     */
    private int currentIndex;

    @Override
    protected void onOrientationChanged(boolean landscape) {
        // The old banner is destroyed before the content is rebuilt. Autoplay restarts only while
        // the screen is resumed.
        if (banner != null) {
            banner.destroy();
        }
        reloadContent(new Bundle());
        if (resumed && banner != null) {
            banner.start();
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("themeOverlay".equals(tag)) {
            // Hidden in light themes, shown in dark ones.
            ViewUtils.setGone(view, theme.isLight());
            return true;
        } else if ("themeStartButton".equals(tag)) {
            int radius = DensityUtil.dp2px(this, 100);
            // A pill-shaped 100dp-radius background built from the theme's primary color and a
            // faint black or white second color; the text uses the theme color.
            ViewUtils.setBackground(view, DrawableUtil.createButtonDrawable(((ThemeBase) theme).getPrimaryColor(), theme.isLight() ? 0x0d000000 : 0x1affffff, radius));
            ((TextView) view).setTextColor(theme.getThemeColor());
            return true;
        } else if ("activityBackgroundColor".equals(tag)) {
            OverlayDrawable drawable = new OverlayDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(this, ((ThemeBase) theme).getBackgroundResId()));
            // Darkens the theme's background image with semi-transparent black.
            drawable.setOverlayColor(0x66000000);
            view.setBackground(drawable);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    protected boolean isStatusBarEnabled() {
        // The status bar is not handled by the base class here; onPageSelected sets light or dark
        // status bar icons for each previewed theme.
        return false;
    }

    @Override
    public void applyTheme(Theme newTheme) {

    }

    @Override
    public void onItemClick(ThemeBase theme, View view, int pos) {
        // Tapping a thumbnail jumps the banner and stops autoplay. onResume starts it again. The
        // banner loops, so its pages count from 1.
        banner.setCurrentItem(pos + 1);
        banner.stop();
    }

    @Override
    public void onBackPressed() {
        // The launch intent, extras included, is copied and sent to MainTestActivity before this
        // screen ends.
        Intent intent = IntentUtil.copyIntent(getIntent());
        intent.setClass(this, com.prisario.music.activity.MainTestActivity.class);
        startActivity(intent);
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.theme_start) {
            // onPageSelected keeps the thumbnail selection equal to the shown page, so this
            // commits the theme being previewed.
            ThemeManager.getInstance().setCurrentTheme(themes.get(thumbAdapter.getSelectedPosition()));
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (banner != null) {
            banner.destroy();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is used directly as a zero-based index into themes, as the call from
        // initViews shows; only setCurrentItem uses the looped numbering that starts at 1.
        ThemeBase theme = themes.get(position);
        thumbList.smoothScrollToPosition(position);
        thumbAdapter.setSelectedPosition(position);
        StatusBarUtil.setLightStatusBar(this, theme.isLight());
        // preview the selected theme on the whole screen
        ThemeManager.getInstance().applyTheme(rootView, theme, this);
        titleView.setText(theme.getSkinTitleResId());
        // Clearing first restarts the title animation even if the last one is still running.
        titleView.clearAnimation();
        titleView.startAnimation(titleAnimation);
        currentIndex = position;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (banner != null) {
            // Stops autoplay while the screen is not visible; onResume starts it again.
            banner.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (banner != null) {
            banner.start();
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        StatusBarUtil.fitStatusBar(view.findViewById(R.id.status_bar_space));
        view.findViewById(R.id.theme_start).setOnClickListener(this);
        titleView = view.findViewById(R.id.theme_title);
        titleAnimation = AnimationUtils.loadAnimation(this, R.anim.theme_title_translate);
        themes = ThemeManager.getInstance().loadThemes();
        banner = view.findViewById(R.id.theme_view_pager);
        bannerAdapter = new BannerThemeAdapter(themes);
        banner.setAdapter(bannerAdapter);
        // Looped pages count from 1, so this shows the page for currentIndex.
        banner.setCurrentItem(currentIndex + 1);
        banner.addOnPageChangeListener(this);
        thumbList = view.findViewById(R.id.theme_recycle_view);
        LinearLayoutManager layoutManager;
        // landscape comes from the base class. Landscape uses a grid of 8 or 6 columns, depending
        // on screen size; portrait uses a horizontal strip.
        if (landscape) {
            layoutManager = new GridLayoutManager(this, ScreenUtils.isLargeScreen(this) ? 8 : 6);
        } else {
            layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        }
        thumbList.setLayoutManager(layoutManager);
        thumbAdapter = new ThemeIndicatorAdapter(this, themes);
        thumbAdapter.setOnThemeSelectListener(this);
        thumbList.setAdapter(thumbAdapter);
        // Called directly so the first preview, title and thumbnail selection are applied without
        // waiting for a page event.
        onPageSelected(currentIndex);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_theme_guide;
    }
}
