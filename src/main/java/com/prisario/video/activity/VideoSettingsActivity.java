/*
 * Video settings screen that shows the stored choices from AppSettings and lets the user change
 * them. Three rows show text picked from string-array resources by the stored index and open
 * dialogs when tapped. Each switch tap flips the stored value, updates the switch's selected state
 * and, for some switches, posts a bus event so other screens can refresh. The options menu themes
 * the two ad icons in its app-wall action view.
 */
package com.prisario.video.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.mediaplayer.view.SettingScrollView;
import com.prisario.video.activity.base.VideoBaseActivity;

import util.StatusBarUtil;
import util.ViewUtils;

import settings.AppSettings;

import app.video.dialog.PlaybackDisplayDialog;
import app.video.dialog.VideoDialogs;

import theme.Theme;
import app.theme.ThemeManager;

import settings.RecentPlayEvent;
import videoevent.ResumeStatusEvent;

import app.event.RepeatState;

import bus.EventBus;

/**
 * One click listener handles every row and switch, dispatching by view id in onClick.
 */
public class VideoSettingsActivity extends VideoBaseActivity implements View.OnClickListener {

    private TextView screenSelectText;
    private TextView videoSizeText;
    private TextView resumeText;

    public ImageView showLastSwitch;
    public ImageView saveBrightnessSwitch;
    public ImageView markLastMediaSwitch;
    public ImageView scrollLastMediaSwitch;
    public ImageView rememberSubtitleSwitch;
    public ImageView rememberAspectRatioSwitch;
    public ImageView showSuffixSwitch;
    public ImageView doubleTapSwitch;
    public ImageView autoPlaySwitch;
    public ImageView resumeStatusSwitch;
    public ImageView recentPlayOnPageSwitch;

    private SettingScrollView scrollView;
    /**
     * Vertical position that initViews scrolls the settings list to; it starts at 0.
     */
    private int scrollY = 0;

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        // Adjusts the status-bar spacer, since this screen lays out its own toolbar.
        StatusBarUtil.adjustStatusBarHeight(findViewById(R.id.status_bar_space));

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon goes through the normal back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scrollView = findViewById(R.id.scroll_view);
        scrollView.scrollTo(0, scrollY);
        screenSelectText = findViewById(R.id.tv_settings_screen_select);
        videoSizeText = findViewById(R.id.tv_settings_video_size_select);
        resumeText = findViewById(R.id.tv_settings_resume_play_select);

        findViewById(R.id.layout_settings_screen).setOnClickListener(this);
        findViewById(R.id.layout_settings_video_size).setOnClickListener(this);
        findViewById(R.id.layout_settings_display_in_playback).setOnClickListener(this);
        findViewById(R.id.layout_settings_filter_duplicate).setOnClickListener(this);
        findViewById(R.id.layout_resume_play_videos).setOnClickListener(this);

        showLastSwitch = findViewById(R.id.show_last_switch);
        saveBrightnessSwitch = findViewById(R.id.save_brightness_switch);
        markLastMediaSwitch = findViewById(R.id.mark_last_media_switch);
        scrollLastMediaSwitch = findViewById(R.id.scroll_last_media_switch);
        rememberSubtitleSwitch = findViewById(R.id.remember_subtitle_settings_switch);
        rememberAspectRatioSwitch = findViewById(R.id.remember_aspect_ratio_switch);
        showSuffixSwitch = findViewById(R.id.show_suffix_switch);
        doubleTapSwitch = findViewById(R.id.double_tap_switch);

        showLastSwitch.setOnClickListener(this);
        saveBrightnessSwitch.setOnClickListener(this);
        markLastMediaSwitch.setOnClickListener(this);
        scrollLastMediaSwitch.setOnClickListener(this);
        rememberSubtitleSwitch.setOnClickListener(this);
        rememberAspectRatioSwitch.setOnClickListener(this);
        showSuffixSwitch.setOnClickListener(this);
        doubleTapSwitch.setOnClickListener(this);

        autoPlaySwitch = findViewById(R.id.auto_play_switch);
        autoPlaySwitch.setOnClickListener(this);

        resumeStatusSwitch = findViewById(R.id.resume_status_switch);
        resumeStatusSwitch.setOnClickListener(this);

        recentPlayOnPageSwitch = findViewById(R.id.recent_play_on_page_switch);
        recentPlayOnPageSwitch.setOnClickListener(this);

        // textOnly is true here, so the initial text fill posts no refresh event.
        refreshVideoSizeText(true);
        refreshResumePlayText();
        refreshScreenText();

        // Each switch starts with its selected state matching the stored setting; onClick later
        // keeps the two in step.
        ViewUtils.setSelected(showLastSwitch, AppSettings.getInstance().isShowLast());
        ViewUtils.setSelected(saveBrightnessSwitch, AppSettings.getInstance().isSaveBrightness());
        ViewUtils.setSelected(markLastMediaSwitch, AppSettings.getInstance().isMarkLastMedia());
        ViewUtils.setSelected(scrollLastMediaSwitch, AppSettings.getInstance().isScrollLastMedia());
        ViewUtils.setSelected(rememberSubtitleSwitch, AppSettings.getInstance().isRememberSubtitleSettings());
        ViewUtils.setSelected(rememberAspectRatioSwitch, AppSettings.getInstance().isRememberAspectRatio());
        ViewUtils.setSelected(showSuffixSwitch, AppSettings.getInstance().isShowSuffix());
        ViewUtils.setSelected(doubleTapSwitch, AppSettings.getInstance().isDoubleTap());
        ViewUtils.setSelected(autoPlaySwitch, AppSettings.getInstance().isAutoPlay());
        ViewUtils.setSelected(resumeStatusSwitch, AppSettings.getInstance().isResumeStatus());
        ViewUtils.setSelected(recentPlayOnPageSwitch, AppSettings.getInstance().isRecentPlayOnPage());
        // Runs last, so the theme reaches every view set up above.
        ThemeManager.getInstance().applyTheme(getRootContentView());
    }

    @Override
    public boolean applyTheme(Theme theme, Object keyTag, View childView) {
        // Views tagged "dividerLine" get the theme's divider colour; all other tags go to the base
        // handling.
        if ("dividerLine".equals(keyTag)) {
            childView.setBackgroundColor(theme.getDividerColor());
            return true;
        }
        return super.applyTheme(theme, keyTag, childView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_video_settings;
    }

    public String[] getResumePlayOptions() {
        return this.getResources().getStringArray(R.array.video_seting_resume_play);
    }

    public String[] getScreenOrientationOptions() {
        return this.getResources().getStringArray(R.array.video_setting_screen_orientation);
    }

    public String[] getVideoSizeLimitOptions() {
        return this.getResources().getStringArray(R.array.video_size_limit);
    }

    public void refreshResumePlayText() {
        // The stored mode is used directly as an array index, so it must be from 0 to length minus
        // 1; with three options, a stored 3 throws ArrayIndexOutOfBoundsException.
        resumeText.setText(getResumePlayOptions()[AppSettings.getInstance().getResumePlayMode()]);
    }

    public void refreshScreenText() {
        screenSelectText.setText(getScreenOrientationOptions()[AppSettings.getInstance().getScreenOrientation()]);
    }

    public void refreshVideoSizeText(boolean textOnly) {
        // Same indexing rule as the resume text. Passing textOnly false also posts
        // RepeatState.of(1, -1), the same event the list-related switches post.
        videoSizeText.setText(getVideoSizeLimitOptions()[AppSettings.getInstance().getVideoSizeLimit()]);
        if (!textOnly) {
            EventBus.getInstance().post(RepeatState.of(1, -1));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_settings_screen:
                VideoDialogs.showOrientationDialog(this);
                break;
            case R.id.layout_settings_video_size:
                VideoDialogs.showVideoSizeDialog(this);
                break;
            case R.id.layout_resume_play_videos:
                VideoDialogs.showResumePlayDialog(this);
                break;
            case R.id.layout_settings_display_in_playback:
                new PlaybackDisplayDialog().show(getSupportFragmentManager(), null);
                break;
            case R.id.layout_settings_filter_duplicate:
                VideoActivityFilterDuplicate.start(this);
                break;
            case R.id.show_last_switch: {
                // The new value is the negation of the stored setting, not of the view state: a
                // stored false becomes true, the switch is selected and true is saved.
                boolean checked = !AppSettings.getInstance().isShowLast();
                ViewUtils.setSelected(showLastSwitch, checked);
                AppSettings.getInstance().setShowLast(checked);
                // Show-last, mark-last, scroll-last and show-suffix post RepeatState.of(1, -1)
                // after saving; brightness, subtitle, aspect-ratio, auto-play and double-tap post
                // nothing.
                EventBus.getInstance().post(RepeatState.of(1, -1));
            }
            break;
            case R.id.save_brightness_switch: {
                boolean checked = !AppSettings.getInstance().isSaveBrightness();
                AppSettings.getInstance().setSaveBrightness(checked);
                ViewUtils.setSelected(saveBrightnessSwitch, checked);
            }
            break;
            case R.id.mark_last_media_switch: {
                boolean checked = !AppSettings.getInstance().isMarkLastMedia();
                ViewUtils.setSelected(markLastMediaSwitch, checked);
                AppSettings.getInstance().setMarkLastMedia(checked);
                EventBus.getInstance().post(RepeatState.of(1, -1));
            }
            break;
            case R.id.scroll_last_media_switch: {
                boolean checked = !AppSettings.getInstance().isScrollLastMedia();
                ViewUtils.setSelected(scrollLastMediaSwitch, checked);
                AppSettings.getInstance().setScrollLastMedia(checked);
                EventBus.getInstance().post(RepeatState.of(1, -1));
            }
            break;
            case R.id.show_suffix_switch: {
                boolean checked = !AppSettings.getInstance().isShowSuffix();
                ViewUtils.setSelected(showSuffixSwitch, checked);
                AppSettings.getInstance().setShowSuffix(checked);
                EventBus.getInstance().post(RepeatState.of(1, -1));
            }
            break;
            case R.id.remember_subtitle_settings_switch: {
                boolean checked = !AppSettings.getInstance().isRememberSubtitleSettings();
                ViewUtils.setSelected(rememberSubtitleSwitch, checked);
                AppSettings.getInstance().setRememberSubtitleSettings(checked);
            }
            break;
            case R.id.remember_aspect_ratio_switch: {
                boolean checked = !AppSettings.getInstance().isRememberAspectRatio();
                ViewUtils.setSelected(rememberAspectRatioSwitch, checked);
                AppSettings.getInstance().setRememberAspectRatio(checked);
            }
            break;
            case R.id.auto_play_switch: {
                boolean checked = !AppSettings.getInstance().isAutoPlay();
                AppSettings.getInstance().setAutoPlay(checked);
                ViewUtils.setSelected(autoPlaySwitch, checked);
            }
            break;
            case R.id.double_tap_switch: {
                boolean checked = !AppSettings.getInstance().isDoubleTap();
                ViewUtils.setSelected(doubleTapSwitch, checked);
                AppSettings.getInstance().setDoubleTap(checked);
            }
            break;
            case R.id.resume_status_switch: {
                boolean checked = !AppSettings.getInstance().isResumeStatus();
                AppSettings.getInstance().setResumeStatus(checked);
                ViewUtils.setSelected(resumeStatusSwitch, checked);
                // Posted after saving, so subscribers that read the setting get the new value.
                EventBus.getInstance().post(new ResumeStatusEvent());
            }
            break;
            case R.id.recent_play_on_page_switch: {
                boolean checked = !AppSettings.getInstance().isRecentPlayOnPage();
                AppSettings.getInstance().setRecentPlayOnPage(checked);
                ViewUtils.setSelected(recentPlayOnPageSwitch, checked);
                // Posted after the new value is saved, like ResumeStatusEvent.
                EventBus.getInstance().post(new RecentPlayEvent());
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the menu items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.video_menu_video_settings, menu);

        MenuItem menuAppWall = menu.findItem(R.id.menu_appwall);
        FrameLayout frameLayout = (FrameLayout) menuAppWall.getActionView();
        AppWallAnimLayout layout = frameLayout.findViewById(R.id.appwall_anim_layout);
        // Reads the first two children of the app-wall layout, each expected to hold a view with
        // the ad id.
        View leftAd = layout.getChildAt(0).findViewById(R.id.setting_appwall_ad);
        View rightAd = layout.getChildAt(1).findViewById(R.id.setting_appwall_ad);
        // Icons are set only when both found views are ImageViews; otherwise they are left
        // unchanged.
        if (leftAd instanceof ImageView && rightAd instanceof ImageView) {
            // A dark theme gets the white ad icon and any other theme gets the default icon.
            int adIcon = ThemeManager.getInstance().getCurrentTheme().isDarkTheme() ? R.drawable.video_item_ad_white : R.drawable.item_ad;
            ((ImageView) leftAd).setImageResource(adIcon);
            ((ImageView) rightAd).setImageResource(adIcon);
        }
        // Returning true shows the menu.
        return true;
    }
}
