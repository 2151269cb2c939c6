package settings;

import app.hide.VideoPreferences;
import app.ui.util.MusicPreferences;

import preference.PreferenceStore;

/**
 * Settings of the video side (lists, player, subtitles, sleep), kept in the "video_settings" file.
 * Headset and Bluetooth rules are the ones set on the music side.
 */
public class AppSettings extends PreferenceStore {
    private static volatile AppSettings instance;

    private AppSettings() {
        super("video_settings");
    }

    public static AppSettings getInstance() {
        if (instance == null) {
            synchronized (AppSettings.class) {
                if (instance == null) {
                    instance = new AppSettings();
                }
            }
        }
        return instance;
    }

    // Video list
    public int getViewType() { return VideoPreferences.getInstance().getSubVideoViewType(); }
    public void setViewType(int viewType) { VideoPreferences.getInstance().setSubVideoViewType(viewType); }
    public String getVideoSortOrder() { return getString("video_sort_order", "video_date"); }
    public void setVideoSortOrder(String order) { putString("video_sort_order", order); }
    public boolean isVideoReverse() { return getBoolean("video_reverse", true); }
    public void setVideoReverse(boolean reverse) { putBoolean("video_reverse", reverse); }
    public String getVideoFolderSortOrder() { return getString("video_folder_sort_order", "video_folder_name"); }
    public void setVideoFolderSortOrder(String order) { putString("video_folder_sort_order", order); }
    public boolean isVideoFolderReverse() { return getBoolean("video_folder_reverse", false); }
    public void setVideoFolderReverse(boolean reverse) { putBoolean("video_folder_reverse", reverse); }
    public int getVideoSizeFilter() { return getInt("video_size_filter", 0); }
    public int getVideoSizeLimit() { return getVideoSizeFilter(); }
    public void setVideoSizeFilter(int position) { putInt("video_size_filter", position); }
    public boolean isShowSuffix() { return getBoolean("show_suffix", false); }
    public boolean isShowFileExtension() { return isShowSuffix(); }
    public void setShowSuffix(boolean show) { putBoolean("show_suffix", show); }
    public boolean isShowLast() { return getBoolean("show_last", true); }
    public boolean isShowLastPlayed() { return isShowLast(); }
    public boolean isLastPlayedShown() { return isShowLast(); }
    public void setShowLast(boolean show) { putBoolean("show_last", show); }
    public boolean isScrollLastMedia() { return getBoolean("scroll_last_media", true); }
    public boolean isAutoScroll() { return isScrollLastMedia(); }
    public void setScrollLastMedia(boolean scroll) { putBoolean("scroll_last_media", scroll); }
    public boolean isMarkLastMedia() { return getBoolean("mark_last_media", true); }
    public boolean isHighlightPlaying() { return isMarkLastMedia(); }
    public boolean isHighlightSearch() { return isMarkLastMedia(); }
    public boolean isHighlightCurrentSet() { return isMarkLastMedia(); }
    public void setMarkLastMedia(boolean mark) { putBoolean("mark_last_media", mark); }
    public boolean isRecentPlayOnPage() { return getBoolean("recent_play_on_page", true); }
    public void setRecentPlayOnPage(boolean show) { putBoolean("recent_play_on_page", show); }
    public boolean isShowProgress() { return isResumeStatus(); }
    public boolean isShowPlayProgress() { return isShowProgress(); }
    public boolean isDarkTheme() { return getBoolean("dark_theme", false); }

    // Player
    public boolean isAutoPlay() { return getBoolean("auto_play", true); }
    public boolean isPlayAllowed() { return isAutoPlay(); }
    public void setAutoPlay(boolean autoPlay) { putBoolean("auto_play", autoPlay); }
    public boolean isResumeStatus() { return getBoolean("resume_status", true); }
    public void setResumeStatus(boolean resume) { putBoolean("resume_status", resume); }
    public int getResumePlayMode() { return getInt("resume_play_mode", 0); }
    public void setResumePlayMode(int mode) { putInt("resume_play_mode", mode); }
    public int getScreenOrientation() { return getInt("screen_orientation", 0); }
    public void setScreenOrientation(int orientation) { putInt("screen_orientation", orientation); }
    public int getOrientation() { return getScreenOrientation(); }
    public void setOrientation(int orientation) { setScreenOrientation(orientation); }
    public boolean isDoubleTap() { return getBoolean("double_tap", true); }
    public void setDoubleTap(boolean enabled) { putBoolean("double_tap", enabled); }
    public boolean isSwipeSeekEnabled() { return isDoubleTap(); }
    public boolean isSaveBrightness() { return getBoolean("save_brightness", false); }
    public void setSaveBrightness(boolean save) { putBoolean("save_brightness", save); }
    public float getBrightness() { return getFloat("brightness", -1f); }
    public boolean isRememberAspectRatio() { return getBoolean("remember_aspect_ratio", false); }
    public void setRememberAspectRatio(boolean remember) { putBoolean("remember_aspect_ratio", remember); }
    public int getAspectRatio() { return getInt("aspect_ratio", 0); }
    public void setAspectRatio(int aspectRatio) { putInt("aspect_ratio", aspectRatio); }
    public boolean isShowClock() { return getBoolean("show_clock", false); }
    public void setShowClock(boolean show) { putBoolean("show_clock", show); }
    public boolean isShowBattery() { return getBoolean("show_battery", false); }
    public void setShowBattery(boolean show) { putBoolean("show_battery", show); }
    public boolean isShowRemainingTime() { return getBoolean("show_remaining_time", false); }
    public void setShowRemainingTime(boolean show) { putBoolean("show_remaining_time", show); }
    public boolean isPrimaryDisplayLocation() { return getBoolean("primary_display_location", true); }
    public void setPrimaryDisplayLocation(boolean primary) { putBoolean("primary_display_location", primary); }
    public int getOverlayMode() { return getInt("overlay_mode", 0); }
    public boolean shouldShowPlayerGuide() { return getBoolean("player_guide", true); }
    public void markPlayerGuideShown() { putBoolean("player_guide", false); }

    // Subtitles
    public boolean isSubtitleVisible() { return getBoolean("subtitle_visible", true); }
    public boolean isRememberSubtitleSettings() { return getBoolean("remember_subtitle", true); }
    public boolean hasSubtitleColor() { return isRememberSubtitleSettings(); }
    public boolean isSubtitleStyleEnabled() { return isRememberSubtitleSettings(); }
    public void setRememberSubtitleSettings(boolean remember) { putBoolean("remember_subtitle", remember); }
    public int getSubtitleColor() { return getInt("subtitle_color", -1); }
    public void setSubtitleColor(int color) { putInt("subtitle_color", color); }
    public int getSubtitleSize() { return getInt("subtitle_size", 18); }
    public void setSubtitleSize(int size) { putInt("subtitle_size", size); }
    public int getSubtitleTextSize() { return getSubtitleSize(); }
    public void setSubtitleTextSize(int size) { setSubtitleSize(size); }
    public boolean isSubtitleSelected() { return getBoolean("subtitle_selected", false); }
    public void setSubtitleSelected(boolean selected) { putBoolean("subtitle_selected", selected); }
    public boolean isSubtitleBoxSelected() { return getBoolean("subtitle_box_selected", false); }
    public void setSubtitleBoxSelected(boolean selected) { putBoolean("subtitle_box_selected", selected); }
    public String getSubtitleLanguages() { return getString("subtitle_languages", ""); }
    public void setSubtitleLanguages(String languages) { putString("subtitle_languages", languages); }

    // Play mode of the queues, saved by MediaSetRegistry
    public int getPlaySourceType() { return getInt("play_source", 1); }
    public void setPlaySourceType(int type) { putInt("play_source", type); }

    // Sleep timer
    public int getSleepMode() { return getInt("sleep_mode", 0); }
    public void setSleepSetting(int mode) { putInt("sleep_mode", mode); }
    public boolean isSleepAfterTrack() { return getBoolean("sleep_after_track", false); }
    public void setSleepEnabled(boolean enabled) { putBoolean("sleep_after_track", enabled); }

    // Headset and Bluetooth, as set on the music side
    public boolean isPauseOnHeadsetUnplug() { return MusicPreferences.getInstance().isHeadsetOutStop(); }
    public boolean isPlayOnHeadsetPlug() { return MusicPreferences.getInstance().isHeadsetInPlay(); }
    public boolean isPlayOnBluetoothConnect() { return MusicPreferences.getInstance().isBluetoothAutoStart(); }
    public boolean isPauseOnBluetoothDisconnect() { return MusicPreferences.getInstance().isBluetoothAutoStop(); }
}
