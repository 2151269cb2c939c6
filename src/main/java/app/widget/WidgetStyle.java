/*
 * Maps a widget type and its stored background choice to a Style of colors, album alpha and
 * default artwork. It also supplies icon and text helpers that read live AudioController state.
 * The choice is an int stored under "preference_widget_bg_" plus the type, and cycleBackground
 * steps it through 0 to 4. isLightBackground, createStyle and cycleBackground all read it through
 * backgroundStyle. Widgets call isLightBackground, combine the result with their own checks, and
 * pass it to createStyle.
 */
package app.widget;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import app.ui.util.MusicPreferences;

import com.prisario.music.entity.Music;

import playmode.PlayMode;

/**
 * 小部件样式帮助类。
 */
public class WidgetStyle {

    /**
     * Mutable holder filled here only by createStyle. Its colors are ARGB ints handed straight to
     * RemoteViews setters.
     */
    public static final class Style {
        public int backgroundColor;
        public int linearBackgroundColor;
        public int titleColor;
        public int textColor;
        public int filterColor;
        public float albumAlpha;
        public int albumResId;
        // 是否使用深色图标/文字
        public boolean dark;
    }

    /**
     * @return 播放/暂停按钮图标资源（播放中显示 pause，反之显示 play）
     */
    public static int playPauseIcon() {
        return AudioController.getInstance().isPlaying()
                ? R.drawable.widget_pause_selector
                : R.drawable.widget_play_selector;
    }

    /**
     * @return 当前队列第几首 / 总数 文本。
     */
    public static String trackIndexText() {
        // The index is treated as zero-based, so 1 is added. An empty queue shows "0 / 0" rather
        // than "1 / 0".
        int current = AudioController.getInstance().getCurrentIndex();
        int total = AudioController.getInstance().getQueueSize();
        String text;
        if (total == 0) {
            text = "0 / 0";
        } else {
            text = (current + 1) + " / " + total;
        }
        return text;
    }

    private static int resolveDefaultAlbumRes(int type, boolean dark) {
        int res;
        // Types 5 and 4 get large artwork and other types get the small one. The dark variants
        // differ between types 5 and 4, while the light one is shared.
        if (type == 5) {
            res = dark ? R.drawable.widget_default_album_large_w : R.drawable.widget_default_album_large;
        } else if (type == 4) {
            res = dark ? R.drawable.widget_default_album_large_w_t : R.drawable.widget_default_album_large;
        } else {
            res = dark ? R.drawable.widget_default_album_small_w : R.drawable.widget_default_album_small;
        }
        return res;
    }

    /**
     * @param type     小部件类型
     * @param lightBk  背景是否为偏亮色系（决定图标/文字是否切换为深色）
     * @return 组装好的 Style。
     */
    public static Style createStyle(int type, boolean lightBk) {
        Style s = new Style();
        // Style 2, and any other stored value not matched above, falls to the last branch: the
        // faintest background, with album alpha 0.4.
        int bgType = backgroundStyle(type);
        // 背景色采用 alpha hex (AARRGGBB)
        if (bgType == 0) {
            s.backgroundColor = 0x80FFFFFF;
            s.linearBackgroundColor = 0x1A000000;
            s.albumAlpha = 0.7f;
        } else if (bgType == 1) {
            s.backgroundColor = 0xFFFFFFFF;
            s.linearBackgroundColor = 0x1D000000;
            s.albumAlpha = 1.0f;
        } else if (bgType == 3) {
            s.backgroundColor = 0x80000000;
            s.linearBackgroundColor = 0x20FFFFFF;
            s.albumAlpha = 0.7f;
        } else if (bgType == 4) {
            s.backgroundColor = 0xFF202020;
            s.linearBackgroundColor = 0x1AFFFFFF;
            s.albumAlpha = 1.0f;
        } else {
            s.backgroundColor = 0x0D000000;
            s.linearBackgroundColor = 0x20FFFFFF;
            s.albumAlpha = 0.4f;
        }

        // dark means dark foreground on a light background, so it equals lightBk rather than
        // describing the background itself.
        s.dark = lightBk;
        if (lightBk) {
            s.filterColor = 0xFF000000;
            s.titleColor = 0xFF000000;
            s.textColor = 0x80000000;
        } else {
            s.filterColor = 0xFFFFFFFF;
            s.titleColor = 0xFFFFFFFF;
            s.textColor = 0xB3FFFFFF;
        }

        s.albumResId = resolveDefaultAlbumRes(type, lightBk);
        return s;
    }

    /**
     * 是否需要在背景之下使用深色文字/深色图标。
     */
    public static boolean isLightBackground(int type) {
        int bg = backgroundStyle(type);
        return bg == 0 || bg == 1;
    }

    /**
     * 切换背景样式。
     */
    public static void cycleBackground(int type) {
        // The value wraps after 4 (4 becomes 0), so repeated calls cycle through all five styles.
        int next = (backgroundStyle(type) + 1) % 5;
        MusicPreferences.getInstance().putInt("preference_widget_bg_" + type, next);
    }

    private static int backgroundStyle(int type) {
        // Defaults when nothing is stored: type 6 gets 1, type 4 gets 4, and any other type gets
        // 3.
        int def = type == 6
                ? 1
                : (type == 4 ? 4 : 3);
        return MusicPreferences.getInstance().getInt("preference_widget_bg_" + type, def);
    }

    /**
     * @return 随机播放模式图标.
     */
    public static int randomModeIcon() {
        PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
        // Random code 0 selects the "on" icon, and any other code selects "off".
        if (playMode.getRandomCode() == 0) {
            return R.drawable.widget_model_random_on_w;
        } else {
            return R.drawable.widget_model_random_off_w;
        }
    }

    /**
     * @return 循环模式图标.
     */
    public static int loopModeIcon() {
        PlayMode<Music> playMode = AudioController.getInstance().getPlayMode();
        // Repeat code 1 maps to the loop-all icon, 0 to loop-single, and anything else to the
        // order icon.
        if (playMode.getRepeatCode() == 1) {
            return R.drawable.widget_model_loop_all_w;
        } else if (playMode.getRepeatCode() == 0) {
            return R.drawable.widget_model_loop_single_w;
        } else {
            return R.drawable.widget_model_order_w;
        }
    }

}
