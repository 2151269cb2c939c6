/*
 * Shows the current song's lyrics in a floating overlay window above other apps, with playback
 * buttons and a settings panel for colour, transparency and font size. show() builds the views
 * once through createView, registers with AudioController for playback events, copies the current
 * state into the views, adds the root view to the WindowManager, and starts a 5-second timer that
 * hides the controls. Touch callbacks cancel and restart that timer. Dragging moves the window
 * vertically within [0, maxY]. One shared layoutParams object holds the position, lock and focus
 * flags, and is pushed to the window whenever the overlay is attached. The user's choices are
 * stored in MusicPreferences.
 */
package com.prisario.music.model.lrc.desk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import app.playback.ToastHelper;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar2;

import util.Logger;
import util.DeviceUtils;
import util.ReceiverUtils;
import util.ScreenUtils;
import util.DensityUtil;
import util.AppContext;

import lyric.LyricPlayer;

import desklrc.DeskLrcManager;
import desklrc.PresetColorAdapter;
import desklrc.ColorUtil;

import dialog.MusicListener;

import app.ui.util.MusicPreferences;
import app.ui.util.HighlightUtils;

import playmode.PlayMode;
import playmode.PlayModes;

import theme.Theme;
import app.theme.ThemeManager;

/**
 * The controller serves as the listener for playback, clicks, seek bars, dragging and root
 * actions, and as the Runnable posted to hide the controls. PRESET_COLORS and NORMAL_COLORS are
 * the gradient stops for the current-line and normal-line colour bars, and ColorUtil.evaluateColor
 * picks a colour along them from progress / 100.
 */
@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class DeskLrcUiController implements MusicListener, View.OnClickListener, Runnable,
        SeekBar2.OnSeekBarChangeListener, DeskLrcDragLayout.OnTouchAndClickListener, DeskLrcRootLayout.OnActionListener {
    // 当前歌词颜色数组
    public static final int[] PRESET_COLORS = {
            -11170817,
            -572604,
            -3053,
            -14745794,
            -16193834
    };
    // 正常歌词颜色数组
    public static final int[] NORMAL_COLORS = {
            -1,
            -11170817,
            -572604,
            -3053,
            -14745794,
            -16193834
    };

    // Stays null until createView succeeds. The overlay counts as showing only while this view has
    // a parent, which is what isShowing checks.
    private DeskLrcRootLayout rootLayout;
    private WindowManager windowManager;
    // This one instance is changed by moveVertical, setLocked and setControlsVisible, so position,
    // lock and touch flags always travel together in each updateViewLayout call.
    private WindowManager.LayoutParams layoutParams;

    // Largest allowed top offset, equal to the screen height minus the overlay height. It is the
    // upper clamp in moveVertical and is recomputed whenever the overlay's height can change.
    private int maxY;
    private View settingLayout;

    private LyricView lyricView;

    private ImageView playPauseView, loopModeView, randomModeView;

    private ViewFlipper viewFlipper;
    private TextView presetColorText, customColorText;
    private SeekBar2 currentColorSeekBar, normalColorSeekBar;
    // Built with the lyric view and both colour seek bars, so choosing a preset can recolour the
    // lyrics and reset the custom bars.
    private PresetColorAdapter presetColorAdapter;

    // Range is 0..60 and maps to alpha (progress + 40) / 100, so 0 gives 0.40 and 60 gives 1.00.
    private SeekBar2 alphaSeekBar;
    private ImageView fontZoomOutView, fontZoomInView;

    // Font size moves in steps of FONT_STEP between MIN_FONT_SIZE and MAX_FONT_SIZE. For example,
    // 22 zoomed in becomes 24, and a further zoom in leaves it at 24.
    private static int MAX_FONT_SIZE = 24;
    private static int MIN_FONT_SIZE = 14;
    private static int FONT_STEP = 2;

    // Runs its body only on the first call, while rootLayout is null, so later calls to show reuse
    // the same views and window parameters.
    @SuppressLint("InflateParams")
    private void createView(Context context) {
        if (rootLayout == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

            layoutParams = new WindowManager.LayoutParams();
            // Android 8.0 and later need TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps. Older versions use TYPE_PHONE.
            layoutParams.type = DeviceUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Without focus and without touch-modal behaviour, key input and touches outside the
            // overlay reach the app underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            layoutParams.horizontalMargin = DensityUtil.dp2px(context, 10.0f);
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The window is pinned to the top on the start side of the layout direction with x =
            // 0, so layoutParams.y is the distance from the top of the screen.
            layoutParams.gravity = Gravity.TOP | (ReceiverUtils.isRtl(context) ? Gravity.RIGHT : Gravity.LEFT);
            layoutParams.x = 0;

            // Inflating through a wrapper with the app theme lets the layout resolve its theme
            // attributes even when the given context has a different theme.
            Context themeContext = new ContextThemeWrapper(context, R.style.AppTheme);

            rootLayout = (DeskLrcRootLayout) LayoutInflater.from(themeContext).inflate(R.layout.layout_desk_lrc, null);

            // 歌词控件
            lyricView = (LyricView) rootLayout.findViewById(R.id.desk_lrc_view);
            // 随机播放按钮
            randomModeView = (ImageView) rootLayout.findViewById(R.id.desk_lrc_mode_random);
            // 循环播放按钮
            loopModeView = (ImageView) rootLayout.findViewById(R.id.desk_lrc_mode_loop);
            playPauseView = (ImageView) rootLayout.findViewById(R.id.desk_lrc_play_pause);
            settingLayout = rootLayout.findViewById(R.id.setting_layout);

            viewFlipper = (ViewFlipper) rootLayout.findViewById(R.id.viewFlipper);
            customColorText = (TextView) rootLayout.findViewById(R.id.desk_lrc_custom_color);
            presetColorText = (TextView) rootLayout.findViewById(R.id.desk_lrc_preset_color);
            currentColorSeekBar = (SeekBar2) rootLayout.findViewById(R.id.desk_lrc_current_color_seekBar);
            normalColorSeekBar = (SeekBar2) rootLayout.findViewById(R.id.desk_lrc_normal_color_seekBar);
            presetColorAdapter = new PresetColorAdapter(themeContext, (RecyclerView) rootLayout.findViewById(R.id.recyclerview), lyricView, currentColorSeekBar, normalColorSeekBar);

            alphaSeekBar = (SeekBar2) rootLayout.findViewById(R.id.desk_lrc_alpha_seekBar);
            fontZoomOutView = (ImageView) rootLayout.findViewById(R.id.desk_lrc_font_zoom_out);
            fontZoomInView = (ImageView) rootLayout.findViewById(R.id.desk_lrc_font_zoom_in);

            // 注册控件事件
            rootLayout.findViewById(R.id.desk_lrc_previous).setOnClickListener(this);// 上一首
            rootLayout.findViewById(R.id.desk_lrc_next).setOnClickListener(this);// 下一首
            rootLayout.findViewById(R.id.desk_lrc_local).setOnClickListener(this);// 主界面
            rootLayout.findViewById(R.id.desk_lrc_cancel).setOnClickListener(this);// 取消
            rootLayout.findViewById(R.id.desk_lrc_lock).setOnClickListener(this);// 锁定
            rootLayout.findViewById(R.id.desk_lrc_setting).setOnClickListener(this);// 设置
            playPauseView.setOnClickListener(this);// 播放暂停按钮
            loopModeView.setOnClickListener(this);// 循环播放模式按钮
            randomModeView.setOnClickListener(this);// 随机播放模式按钮

            presetColorText.setOnClickListener(this); // 预置颜色
            customColorText.setOnClickListener(this); // 自定义颜色
            fontZoomOutView.setOnClickListener(this); // 缩小字体
            fontZoomInView.setOnClickListener(this); // 增大字体
            currentColorSeekBar.setOnSeekBarChangeListener(this);
            normalColorSeekBar.setOnSeekBarChangeListener(this);
            alphaSeekBar.setOnSeekBarChangeListener(this);

            // A range of 0..100 makes progress / 100 a fraction from 0 to 1 along the gradient
            // stops.
            currentColorSeekBar.setMax(100);
            normalColorSeekBar.setMax(100);
            alphaSeekBar.setMax(60);

            currentColorSeekBar.setProgressDrawable(ColorUtil.createGradientDrawable(context, PRESET_COLORS));
            normalColorSeekBar.setProgressDrawable(ColorUtil.createGradientDrawable(context, NORMAL_COLORS));

            // measure(0, 0) measures with UNSPECIFIED specs, which yields a height before the view
            // is attached to any window.
            if (rootLayout.getMeasuredHeight() == 0) rootLayout.measure(0, 0);
            // For example, a 2000-pixel screen and a 400-pixel overlay give maxY = 1600. The saved
            // position then defaults to 800 when none is stored.
            maxY = ScreenUtils.getScreenHeight(themeContext) - rootLayout.getMeasuredHeight();
            layoutParams.y = MusicPreferences.getInstance().getDeskLrcPosition(maxY / 2);
            moveVertical(0, false);

            rootLayout.setOnActionListener(this);
            rootLayout.<DeskLrcDragLayout>findViewById(R.id.desk_lrc_parent_layout).setOnTouchAndClickListener(this);
        }
    }


    // Adds offsetY to the current top offset, clamps the result to [0, maxY], and applies it. For
    // example, y = 1550 with an offset of 100 and maxY = 1600 gives 1600. Nothing happens while
    // the overlay is detached, and the position is saved only when needSave is true.
    private void moveVertical(float offsetY, boolean needSave) {
        if (!isShowing())
            return;
        layoutParams.y = (int) Math.max(0, Math.min(maxY, layoutParams.y + offsetY));
        windowManager.updateViewLayout(rootLayout, layoutParams);
        if (needSave)
            MusicPreferences.getInstance().setDeskLrcPosition(layoutParams.y);
    }

    // Flipper child 0 is the preset grid and child 1 is the custom sliders. When init is true, the
    // stored choice is also applied: the preset adapter refreshes, or each slider takes its saved
    // progress and the lyric view takes the colour at that point. For example, progress 50 picks
    // the colour halfway along the stops.
    private void switchColorTab(boolean isPreset, boolean init) {
        presetColorText.setSelected(isPreset);
        customColorText.setSelected(!isPreset);
        viewFlipper.setDisplayedChild(isPreset ? 0 : 1);

        if (init) {
            if (isPreset) {
                presetColorAdapter.refresh();
            } else {
                int progress = MusicPreferences.getInstance().getDeskLrcCustomCurrentColor();
                currentColorSeekBar.setProgress(progress);
                int color = ColorUtil.evaluateColor(PRESET_COLORS, progress / 100f);
                currentColorSeekBar.setThumbOverLayColor(color);
                lyricView.setCurrentTextColor(color);

                progress = MusicPreferences.getInstance().getDeskLrcCustomNormalColor();
                normalColorSeekBar.setProgress(progress);
                color = ColorUtil.evaluateColor(NORMAL_COLORS, progress / 100f);
                normalColorSeekBar.setThumbOverLayColor(color);
                lyricView.setNormalTextColor(color);
            }
        }
    }

    private void changeFontSize(boolean zoomIn) {
        int oldFontSize = MusicPreferences.getInstance().getDeskLrcSize();
        int fontSize = oldFontSize;
        if (zoomIn) {
            fontSize += FONT_STEP;
            if (fontSize > MAX_FONT_SIZE)
                fontSize = MAX_FONT_SIZE;
        } else {
            fontSize -= FONT_STEP;
            if (fontSize < MIN_FONT_SIZE)
                fontSize = MIN_FONT_SIZE;
        }
        // The size is stored and applied only when it actually changed, so clicking at a bound
        // does nothing.
        if (fontSize != oldFontSize) {
            MusicPreferences.getInstance().setDeskLrcSize(fontSize);
            lyricView.setLyricTextSize(fontSize, false);
            updateFontZoomState(fontSize);
        }
    }

    // Alpha is stored as a float and turned back into seek bar progress. For example, 0.7 becomes
    // 100 * 0.7 - 40 = 30.
    private void refreshAlphaAndFont() {
        float alpha = MusicPreferences.getInstance().getDeskLrcAlpha();
        alphaSeekBar.setProgress((int) (100 * alpha) - 40);
        lyricView.setAlpha(alpha);

        int fontSize = MusicPreferences.getInstance().getDeskLrcSize();
        lyricView.setLyricTextSize(fontSize, false);
        updateFontZoomState(fontSize);
    }

    // Both zoom buttons are marked selected first, then the one whose limit has been reached is
    // cleared. A size strictly between the bounds leaves both selected.
    private void updateFontZoomState(int fontSize) {
        fontZoomInView.setSelected(true);
        fontZoomOutView.setSelected(true);
        if (fontSize == MAX_FONT_SIZE)
            fontZoomInView.setSelected(false);
        else if (fontSize == MIN_FONT_SIZE)
            fontZoomOutView.setSelected(false);
    }

    // The computation is posted so it runs after the next layout pass and uses the overlay's real
    // height after a size or visibility change.
    private void updateMaxY() {
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                maxY = ScreenUtils.getScreenHeight(settingLayout.getContext()) - rootLayout.getHeight();
            }
        });
    }

    // Sets the random and repeat icons from the controller's current play mode. The random button
    // is selected when the random code is 0, and the loop button when the repeat code is not 2.
    @Override
    public void onRefresh() {
        Theme theme = ThemeManager.getInstance().getCurrentTheme();
        applyTheme(theme);
        PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
        randomModeView.setImageResource(PlayModes.lrcRandomIcon(playMode));
        randomModeView.setSelected(playMode.getRandomCode() == 0);
        loopModeView.setImageResource(PlayModes.lrcRepeatIcon(playMode));
        loopModeView.setSelected(playMode.getRepeatCode() != 2);
    }

    @Override
    public void onEnabledChanged(boolean playing) {
        playPauseView.setSelected(playing);
    }

    // Sends the playback position to the lyric view, which tracks the current line from it.
    @Override
    public void onPositionChanged(int currentTime) {
        lyricView.setCurrentTime(currentTime);
    }

    // Loads the lyrics for the given track into the lyric view.
    @Override
    public void onMusicChanged(Music music) {
        LyricPlayer.loadLyric(lyricView, music);
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void applyTheme(Theme theme) {

    }

    @Override
    public void onObjectChanged(Object object) {

    }

    // Runs as the auto-hide task posted on rootLayout, and hides the controls when the delay ends.
    @Override
    public void run() {
        setControlsVisible(false);
    }

    // Cancels the pending auto-hide so the controls stay visible while a finger is down.
    @Override
    public void onTouchDown(View v) {
        rootLayout.removeCallbacks(this);
    }

    // A tap toggles the controls, using the top bar's visibility as the current state.
    @Override
    public void onViewClick(View v) {
        setControlsVisible(rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() != View.VISIBLE);
    }

    @Override
    public void onStartTrackingTouch(SeekBar2 seekBar) {
    }

    // The drag offset is truncated to whole pixels, and the new position is saved as the drag
    // moves.
    @Override
    public void onDragged(View view, float offsetY) {
        moveVertical((int) offsetY, true);
    }

    // Saves a slider's value when the user lets go. Colour sliders also store -1 as the preset
    // index, which later makes the custom tab the chosen one, and tell the adapter so the preset
    // highlight updates. The alpha slider returns early, so the preset choice is kept.
    @Override
    public void onStopTrackingTouch(SeekBar2 seekBar) {
        if (seekBar == currentColorSeekBar) {
            MusicPreferences.getInstance().setDeskLrcCustomCurrentColor(seekBar.getProgress());
        } else if (seekBar == normalColorSeekBar) {
            MusicPreferences.getInstance().setDeskLrcCustomNormalColor(seekBar.getProgress());
        } else if (seekBar == alphaSeekBar) {
            float alpha = (seekBar.getProgress() + 40) / 100f;
            MusicPreferences.getInstance().setDeskLrcAlpha(alpha);
            return;
        } else {
            return;
        }
        MusicPreferences.getInstance().setDeskLrcPresetColor(-1);
        presetColorAdapter.notifyColorChanged();
    }

    // Previews user drags live on the thumb and the lyric view without saving. Progress set from
    // code reports fromUser as false, so restoring saved values does not apply them a second time
    // here.
    @Override
    public void onProgressChanged(SeekBar2 seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (seekBar == currentColorSeekBar) {
                int color = ColorUtil.evaluateColor(PRESET_COLORS, progress / 100f);
                currentColorSeekBar.setThumbOverLayColor(color);
                lyricView.setCurrentTextColor(color);
            } else if (seekBar == normalColorSeekBar) {
                int color = ColorUtil.evaluateColor(NORMAL_COLORS, progress / 100f);
                normalColorSeekBar.setThumbOverLayColor(color);
                lyricView.setNormalTextColor(color);
            } else if (seekBar == alphaSeekBar) {
                lyricView.setAlpha((progress + 40) / 100f);
            }
        }
    }

    // Restarts the 5-second auto-hide timer once the finger lifts.
    @Override
    public void onTouchUp(View v) {
        rootLayout.postDelayed(this, 5000);
    }

    // Hides the controls on an outside touch only when they are visible.
    @Override
    public void onOutsideTouch(View v) {
        if (rootLayout.findViewById(R.id.desk_lrc_top).getVisibility() == View.VISIBLE)
            setControlsVisible(false);
    }

    // Any exception from createView is logged. The method stops if no view exists or the overlay
    // is already attached, which makes repeated calls harmless.
    public void show(Context context) {
        try {
            createView(context);
        } catch (Exception e) {
            Logger.error("DeskLurUiController", e);
        }
        if (rootLayout == null || rootLayout.getParent() != null) {
            return;
        }

        // 文字标题
        presetColorText.setText(R.string.preset_color);
        customColorText.setText(R.string.custom_color);
        ((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
        ((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
        ((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);

        // The listener is registered and the views are synced before the window is added, so the
        // overlay appears with the current song, position and play state.
        AudioController.getInstance().addListener(this);
        onRefresh();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPositionChanged(AudioController.getInstance().getCurrentPosition());
        onEnabledChanged(AudioController.getInstance().isPlaying());
        // isShowing is still false here, so only the flags and alpha are set, and addView applies
        // them. No toast is shown.
        setLocked(MusicPreferences.getInstance().isDeskLrcLock(), false);
        setControlsVisible(!MusicPreferences.getInstance().isDeskLrcLock());
        // A stored preset index of -1 means custom colours, so the custom tab opens and its
        // sliders are restored.
        switchColorTab(MusicPreferences.getInstance().getDeskLrcPresetColor() != -1, true);
        refreshAlphaAndFont();
        try {
            windowManager.addView(rootLayout, layoutParams);
            rootLayout.postDelayed(this, 5000);
        } catch (Exception e) {
            Logger.error("DeskLurUiController", e);
            AudioController.getInstance().removeListener(this);
        }
    }

    // Cancels the auto-hide task before detaching. The finally block removes the view from any
    // remaining parent so isShowing reports false.
    public void hide() {
        if (!isShowing())
            return;

        AudioController.getInstance().removeListener(this);
        try {
            rootLayout.removeCallbacks(this);
            windowManager.removeView(rootLayout);
        } catch (Exception e) {
            Logger.error("DeskLurUiController", e);
        } finally {
            if (rootLayout.getParent() != null) {
                ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
            }
        }
    }

    public boolean isShowing() {
        return rootLayout != null && rootLayout.getParent() != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.desk_lrc_previous:// 上一首
                AudioController.getInstance().previous();
                break;
            case R.id.desk_lrc_play_pause:// 播放暂停
                AudioController.getInstance().playOrPause();
                break;
            case R.id.desk_lrc_next:// 下一首
                AudioController.getInstance().next();
                break;
            case R.id.desk_lrc_mode_loop:// 循环
                AudioController.getInstance().setAudioMode(PlayModes.nextRepeatMode());
                break;
            case R.id.desk_lrc_mode_random:// 随机
                AudioController.getInstance().setAudioMode(PlayModes.nextRandomMode());
                break;
            case R.id.desk_lrc_local:// 主界面
                Context context = AppContext.getInstance().getContext();
                context.startActivity(HighlightUtils.getLaunchIntent(context));
                new ToastHelper(context).showText(R.string.start_page_tip);
                break;
            case R.id.desk_lrc_cancel:// 取消
                // Hands the closing over to DeskLrcManager instead of calling hide here.
                DeskLrcManager.getInstance().setDeskLrcShown(false);
                break;
            case R.id.desk_lrc_lock:// 锁定
                DeskLrcManager.getInstance().setLocked(true);
                break;

            case R.id.desk_lrc_preset_color:// 预设颜色
                switchColorTab(true, false);
                break;
            case R.id.desk_lrc_custom_color:// 自定义颜色
                switchColorTab(false, false);
                break;
            case R.id.desk_lrc_font_zoom_out: // 缩小字体
                changeFontSize(false);
                // Changing the font size changes the overlay's height, so the drag limit must be
                // recomputed.
                updateMaxY(); // 数值变化：更新最大y坐标
                break;
            case R.id.desk_lrc_font_zoom_in: // 增大字体
                changeFontSize(true);
                updateMaxY(); // 数值变化：更新最大y坐标
                break;
            case R.id.desk_lrc_setting:// 操作板显示或关闭
                // Toggles the settings panel and its background together. Opening it selects the
                // tab matching the stored preset index without reloading the slider values.
                if (settingLayout.getVisibility() == View.VISIBLE) {
                    settingLayout.setVisibility(View.GONE);
                    rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
                } else {
                    settingLayout.setVisibility(View.VISIBLE);
                    rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.VISIBLE);
                    switchColorTab(MusicPreferences.getInstance().getDeskLrcPresetColor() != -1, false);
                }
                updateMaxY(); // 数值变化：更新最大y坐标
                break;
        }
    }

    // Sets the titles again from resources and reloads the lyrics, so the views match the new
    // configuration. Nothing happens if the views were never built.
    public void onConfigChanged(Configuration newConfig) {
        if (rootLayout == null)
            return;
        // 文字标题
        presetColorText.setText(R.string.preset_color);
        customColorText.setText(R.string.custom_color);
        ((TextView) rootLayout.findViewById(R.id.title1)).setText(R.string.present);
        ((TextView) rootLayout.findViewById(R.id.title2)).setText(R.string.next_sentence);
        ((TextView) rootLayout.findViewById(R.id.title3)).setText(R.string.transparency);

        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    // A locked window gets FLAG_NOT_TOUCHABLE, so every touch passes through to apps underneath.
    // On devices where DeviceUtils.needsTranslucentLock is true, locking also dims the window to
    // 0.7 alpha. The window is updated only when attached.
    public void setLocked(boolean locked, boolean showTip) {
        boolean changeAlphaForOldAndroid = DeviceUtils.needsTranslucentLock();
        if (locked) {
            if (changeAlphaForOldAndroid)
                layoutParams.alpha = 0.7f;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        } else {
            if (changeAlphaForOldAndroid)
                layoutParams.alpha = 1;
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        }

        if (isShowing()) {
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }

        int tips = 0;
        if (showTip) {
            if (locked) {
                // Uses the second locked tip when custom layouts are supported and the
                // "old_notification" preference is false, and the basic locked tip otherwise.
                if (DeviceUtils.isCustomLayoutSupported() && !MusicPreferences.getInstance().getBoolean("old_notification", false)) {
                    tips = R.string.desk_lrc_locked_tips_2;
                } else {
                    tips = R.string.desk_lrc_locked_tips;
                }
            } else {
                tips = R.string.desk_lrc_unlocked_tips;
            }
        }
        // A tips value of 0 means showTip was false, so no toast is shown.
        if (tips != 0)
            new ToastHelper(AppContext.getInstance().getContext()).showText(tips);
    }

    // Hiding makes the top bar INVISIBLE, so it keeps its space, while the bottom bar and the
    // settings panel become GONE and the background becomes transparent.
    public void setControlsVisible(boolean visible) {
        if (rootLayout == null) return;
        if (visible) {
            rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.VISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.drawable.shape_desk_lrc);
            rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
            // Clears both FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE while the controls are
            // visible, so the window can take focus and receive touches outside it.
            layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL & (~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            rootLayout.findViewById(R.id.desk_lrc_top).setVisibility(View.INVISIBLE);
            rootLayout.findViewById(R.id.desk_lrc_bottom).setVisibility(View.GONE);
            rootLayout.findViewById(R.id.desk_lrc_content).setBackgroundResource(R.color.transparent);
            settingLayout.setVisibility(View.GONE);
            rootLayout.findViewById(R.id.desk_lrc_setting_bg).setVisibility(View.GONE);
            // Sets both flags again, so the bare lyrics window passes outside touches and focus to
            // other apps.
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }

        if (isShowing())
            windowManager.updateViewLayout(rootLayout, layoutParams);
        // Shown and hidden bars change the overlay's height, so maxY is recomputed after the next
        // layout pass.
        updateMaxY();
    }
}
