/*
 * Keeps the music player's user settings in one named preference store, "music_preference",
 * reached through a lazily created process-wide singleton. Each setting pairs a private key
 * builder with a getter that reads the stored value or returns a hard-coded default when the key
 * was never written, plus a setter where the value can change here. Some keys are built per tab by
 * appending the tab id. The sort getters fall back through shared keys before using a built-in
 * default. Composite values such as the saved playback progress are packed into one string.
 */
package app.ui.util;

import util.DeviceUtils;

import preference.PreferenceStore;

/**
 * 音乐设置
 */
public class MusicPreferences extends PreferenceStore {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance; without it another thread could see a non-null reference before the constructor
     * has finished.
     */
    private static volatile MusicPreferences instance;

    /**
     * The outer null check skips locking once the instance exists; the inner check, made while
     * holding the lock, stops two threads that both saw null from each creating a store.
     */
    public static MusicPreferences getInstance() {
        if (instance == null) {
            synchronized (MusicPreferences.class) {
                if (instance == null) {
                    instance = new MusicPreferences();
                }
            }
        }
        return instance;
    }

    private MusicPreferences() {
        // Every setting in this class is read from and written to the store with this name, so
        // changing it would make each getter return its default.
        super("music_preference");
    }

    /**
     * The literal returned by each key builder is the name existing data was saved under; changing
     * a literal makes the matching getter fall back to its default.
     */
    private String headsetControlAllowKey() {
        return "preference_headset_control_allow";
    }

    private String headsetInPlayKey() {
        return "preference_headset_in_play";
    }

    private String headsetOutStopKey() {
        return "preference_headset_out_stop";
    }

    private String playlistAddPositionKey() {
        return "preference_playlist_add_position";
    }

    private String rateStarsKey() {
        return "preference_rate_stars";
    }

    private String effectEnableKey() {
        return "preference_effect_enable";
    }

    private String effectTypeKey() {
        return "preference_effect_type";
    }

    private String volumeFadeKey() {
        return "preference_volume_fade";
    }

    private String afterTimerOperationKey() {
        return "preference_after_timer_operation";
    }

    private String timerAfterPlayKey() {
        return "preference_timer_after_play";
    }

    private String clickAddQueueKey() {
        return "preference_click_add_queue";
    }

    /**
     * Unlike the other key builders this one is public, so code outside the class can get the
     * exact key string.
     */
    public String trackClickOperationKey() {
        return "preference_track_click_operation";
    }

    private String bluetoothAutoStartKey() {
        return "preference_bluetooth_auto_start";
    }

    private String bluetoothAutoStopKey() {
        return "preference_bluetooth_auto_stop";
    }

    private String firstStartKey() {
        return "preference_first_start";
    }

    private String excludeMusicDurationKey() {
        return "pref_exclude_music_duration";
    }

    private String excludeMusicSizeKey() {
        return "pref_exclude_music_size";
    }

    private String maxPlaylistTimeKey() {
        return "preference_max_playlist_time";
    }

    private String ignoreRingtoneKey() {
        return "pref_ignore_rington";
    }

    private String ignore60SecondsMusicKey() {
        return "pref_ignore_60seconds_music";
    }

    private String ignore50KMusicKey() {
        return "pref_ignore_50K_music";
    }

    private String eqGuideKey() {
        return "preference_eq_gide";
    }

    private String tabIdKey() {
        return "preference_tab_id";
    }

    private String randomModeKey() {
        return "preference_random_mode";
    }

    private String loopModeKey() {
        return "preference_loop_mode";
    }

    private String deskLrcAlphaKey() {
        return "preference_desk_lrc_alpha";
    }

    private String deskLrcLockKey() {
        return "preference_desk_lrc_lock";
    }

    private String deskLrcCustomNormalColorKey() {
        return "preference_desk_lrc_custom_normal_color_position";
    }

    private String deskLrcCustomCurrentColorKey() {
        return "preference_desk_lrc_custom_current_color_position";
    }

    private String deskLrcPositionKey() {
        return "desk_lrc_position";
    }

    private String driveWarningKey() {
        return "preference_drive_warning";
    }

    private String musicProgressKey() {
        return "preference_music_progress";
    }

    private String shakeChangeMusicKey() {
        return "preference_shake_change_music";
    }

    private String shakeLevelKey() {
        return "preference_shake_level";
    }

    private String deskLrcPresetColorKey() {
        return "preference_desk_lrc_preset_color_position";
    }

    private String deskLrcSizeKey() {
        return "preference_desk_lrc_size";
    }

    private String lockPermissionKey() {
        return "preference_lock_permission";
    }

    private String shortcutPermissionKey() {
        return "preference_shortcut_permission";
    }

    private String lockTimeFormatKey() {
        return "preference_lock_time_format";
    }

    private String lockScreenKey() {
        return "preference_lock_screen";
    }

    private String lyricTextSizeKey() {
        return "preference_lyric_text_size";
    }

    private String lyricColorKey() {
        return "preference_lyric_color";
    }

    private String albumSortReverseKey() {
        return "pref_album_sort_reverse";
    }

    private String albumSortStyleKey() {
        return "pref_album_sort_style";
    }

    private String artistSortReverseKey() {
        return "pref_artist_sort_reverse";
    }

    private String artistSortStyleKey() {
        return "pref_artist_sort_style";
    }

    private String folderSortReverseKey() {
        return "pref_folder_sort_reverse";
    }

    private String folderSortStyleKey() {
        return "pref_folder_sort_style";
    }

    private String tabKey() {
        return "preference_tab";
    }

    /**
     * The tab id is appended as a decimal number, so tab 4 gives "preference_view_as4" and tab -3
     * gives "preference_view_as-3"; sortReverseKey, sortStyleKey and guideKey build their per-tab
     * keys the same way.
     */
    private String viewAsKey(int id) {
        return "preference_view_as" + id;
    }

    private String sortReverseKey(int id) {
        return "pref_sort_reverse" + id;
    }

    private String sortStyleKey(int id) {
        return "pref_sort_style" + id;
    }

    private String guideKey(int tabId) {
        return "preference_gide_" + tabId;
    }

    private String showDesktopLyricsKey() {
        return "show_desktop_lyrics";
    }

    private String slidingSwitchKey() {
        return "preference_sliding_switch";
    }

    /**
     * When nothing is stored, the three headset flags default to true, false and true in the order
     * they appear here.
     */
    public boolean isHeadsetControlAllow() {
        return getBoolean(headsetControlAllowKey(), true);
    }

    public boolean isHeadsetInPlay() {
        return getBoolean(headsetInPlayKey(), false);
    }

    public boolean isHeadsetOutStop() {
        return getBoolean(headsetOutStopKey(), true);
    }

    public int getPlaylistAddPosition() {
        return getInt(playlistAddPositionKey(), 0);
    }

    public void setPlaylistAddPosition(int position) {
        putInt(playlistAddPositionKey(), position);
    }

    /**
     * This class has no setter for this key, so with nothing stored the result is 0.
     */
    public int getRateStars() {
        return getInt(rateStarsKey(), 0);
    }

    public boolean isEffectEnable() {
        return getBoolean(effectEnableKey(), true);
    }

    public void setEffectEnable(boolean isEnable) {
        putBoolean(effectEnableKey(), isEnable);
    }

    public void setEffectType(int type) {
        putInt(effectTypeKey(), type);
    }

    /**
     * When unset, the effect type defaults to 1, while the effect enable flag defaults to true.
     */
    public int getEffectType() {
        return getInt(effectTypeKey(), 1);
    }

    public boolean isVolumeFade() {
        return getBoolean(volumeFadeKey(), false);
    }

    public int getAfterTimerOperation() {
        return getInt(afterTimerOperationKey(), 1);
    }

    public void setAfterTimerOperation(int operation) {
        putInt(afterTimerOperationKey(), operation);
    }

    public boolean isTimerAfterPlay() {
        return getBoolean(timerAfterPlayKey(), false);
    }

    public void setTimerAfterPlay(boolean timerAfterPlay) {
        putBoolean(timerAfterPlayKey(), timerAfterPlay);
    }

    public boolean isClickAddQueue() {
        return getBoolean(clickAddQueueKey(), false);
    }

    /**
     * Reads the key that trackClickOperationKey exposes publicly, defaulting to false.
     */
    public boolean isTrackClickOperation() {
        return getBoolean(trackClickOperationKey(), false);
    }

    public boolean isBluetoothAutoStart() {
        return getBoolean(bluetoothAutoStartKey(), false);
    }

    public boolean isBluetoothAutoStop() {
        return getBoolean(bluetoothAutoStopKey(), true);
    }

    public boolean isFirstStart() {
        return getBoolean(firstStartKey(), true);
    }

    public void setFirstStart(boolean firstStart) {
        putBoolean(firstStartKey(), firstStart);
    }

    /**
     * Default is 60 * 1000 = 60000 when no value has been stored.
     */
    public int getExcludeMusicDuration() {
        return getInt(excludeMusicDurationKey(), 60 * 1000);
    }

    public void setExcludeMusicDuration(int duration) {
        putInt(excludeMusicDurationKey(), duration);
    }

    /**
     * Default is 50 * 1024 = 51200 when no value has been stored.
     */
    public int getExcludeMusicSize() {
        return getInt(excludeMusicSizeKey(), 50 * 1024);
    }

    public void setExcludeMusicSize(int size) {
        putInt(excludeMusicSizeKey(), size);
    }

    /**
     * Stored as a long and read back as 0 until set.
     */
    public long getMaxPlaylistTime() {
        return getLong(maxPlaylistTimeKey(), 0);
    }

    public void setMaxPlaylistTime(long maxPlaylistTime) {
        putLong(maxPlaylistTimeKey(), maxPlaylistTime);
    }

    public boolean isIgnoreRingtone() {
        return getBoolean(ignoreRingtoneKey(), false);
    }

    public void setIgnoreRingtone(boolean ignoreRingtone) {
        putBoolean(ignoreRingtoneKey(), ignoreRingtone);
    }

    public boolean isIgnore60SecondsMusic() {
        return getBoolean(ignore60SecondsMusicKey(), false);
    }

    public void setIgnore60SecondsMusic(boolean ignore60SecondsMusic) {
        putBoolean(ignore60SecondsMusicKey(), ignore60SecondsMusic);
    }

    public boolean isIgnore50KMusic() {
        return getBoolean(ignore50KMusicKey(), true);
    }

    public void setIgnore50KMusic(boolean ignore50KMusic) {
        putBoolean(ignore50KMusicKey(), ignore50KMusic);
    }

    public boolean isEqGuide() {
        return getBoolean(eqGuideKey(), true);
    }

    public void setEqGuide(boolean equalizerGuide) {
        putBoolean(eqGuideKey(), equalizerGuide);
    }

    /**
     * The key is written inline instead of through a builder method, so the getter and setter must
     * keep the same literal.
     */
    public int getEqLastTab() {
        return getInt("preference_eq_last_tab", 0);
    }

    public void setEqLastTab(int tab) {
        putInt("preference_eq_last_tab", tab);
    }

    public boolean isReplaySong() {
        return getBoolean("preference_replay_song", false);
    }

    public boolean isUseEnglish() {
        return getBoolean("preference_use_english", false);
    }

    public void setShowTheme(boolean isShowTheme) {
        putBoolean("show_theme", isShowTheme);
    }

    /**
     * Shares the inline "show_theme" literal with setShowTheme and defaults to true.
     */
    public boolean isShowTheme() {
        return getBoolean("show_theme", true);
    }

    public int getTabId() {
        return getInt(tabIdKey(), 0);
    }

    public void setTabId(int tabId) {
        putInt(tabIdKey(), tabId);
    }

    /**
     * Not read from the store; the result is always 1 whatever tab has been saved.
     */
    public int getDefaultTabIndex() {
        return 1;
    }

    public void setRandomMode(int mode) {
        putInt(randomModeKey(), mode);
    }

    /**
     * Both the random mode and the loop mode default to 1 when unset.
     */
    public int getRandomMode() {
        return getInt(randomModeKey(), 1);
    }

    public void setLoopMode(int loopMode) {
        putInt(loopModeKey(), loopMode);
    }

    public int getLoopMode() {
        return getInt(loopModeKey(), 1);
    }

    public float getDeskLrcAlpha() {
        return getFloat(deskLrcAlphaKey(), 1.0f);
    }

    public void setDeskLrcAlpha(float alpha) {
        putFloat(deskLrcAlphaKey(), alpha);
    }

    public boolean isDeskLrcLock() {
        return getBoolean(deskLrcLockKey(), false);
    }

    public void setDeskLrcLock(boolean isLock) {
        putBoolean(deskLrcLockKey(), isLock);
    }

    public int getDeskLrcCustomNormalColor() {
        return getInt(deskLrcCustomNormalColorKey(), 0);
    }

    public void setDeskLrcCustomNormalColor(int color) {
        putInt(deskLrcCustomNormalColorKey(), color);
    }

    public int getDeskLrcCustomCurrentColor() {
        return getInt(deskLrcCustomCurrentColorKey(), 0);
    }

    public void setDeskLrcCustomCurrentColor(int color) {
        putInt(deskLrcCustomCurrentColorKey(), color);
    }

    public void setDeskLrcPosition(int position) {
        putInt(deskLrcPositionKey(), position);
    }

    /**
     * The caller supplies the fallback, so the default is chosen at each call site instead of
     * here.
     */
    public int getDeskLrcPosition(int defaultPosition) {
        return getInt(deskLrcPositionKey(), defaultPosition);
    }

    public boolean isDriveWarning() {
        return getBoolean(driveWarningKey(), true);
    }

    public void setDriveWarning(boolean driveWarning) {
        putBoolean(driveWarningKey(), driveWarning);
    }

    /**
     * Worked cases: "42&1500" gives {42, 1500} and nothing stored gives {-1, 0}. "7&" splits to
     * one element because split drops trailing empty strings, and "1&2&3" splits to three, so both
     * of these also give {-1, 0}. A part that is not a decimal int makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    public int[] getMusicProgress() {
        // Stored as "id&progress"
        String temp = getString(musicProgressKey(), null);
        // Slot 0 holds the id and slot 1 the progress; these two starting values are what callers
        // get back when nothing usable is stored.
        int[] progress = new int[2];
        progress[0] = -1;
        progress[1] = 0;
        if (temp != null) {
            String[] array = temp.split("&");
            if (array.length == 2) {
                progress[0] = Integer.parseInt(array[0]);
                progress[1] = Integer.parseInt(array[1]);
            }
        }
        return progress;
    }

    /**
     * Writes the format that getMusicProgress parses: id 42 with progress 1500 is stored as
     * "42&1500".
     */
    public void setMusicProgress(int id, int progress) {
        putString(musicProgressKey(), id + "&" + progress);
    }

    public boolean isShakeChangeMusic() {
        return getBoolean(shakeChangeMusicKey(), false);
    }

    public float getShakeLevel() {
        return getFloat(shakeLevelKey(), 0.5f);
    }

    public void setShakeLevel(float shakeLevel) {
        putFloat(shakeLevelKey(), shakeLevel);
    }

    public int getDeskLrcPresetColor() {
        return getInt(deskLrcPresetColorKey(), 0);
    }

    public void setDeskLrcPresetColor(int position) {
        putInt(deskLrcPresetColorKey(), position);
    }

    /**
     * Both the desktop lyric size and the lyric text size default to 16 when unset.
     */
    public int getDeskLrcSize() {
        return getInt(deskLrcSizeKey(), 16);
    }

    public void setDeskLrcSize(int fontSize) {
        putInt(deskLrcSizeKey(), fontSize);
    }

    public boolean isLockPermission() {
        return getBoolean(lockPermissionKey(), true);
    }

    public void setLockPermission(boolean isLockPermission) {
        putBoolean(lockPermissionKey(), isLockPermission);
    }

    public boolean isShortcutPermission() {
        return getBoolean(shortcutPermissionKey(), true);
    }

    public void setShortcutPermission(boolean isShortcutPermission) {
        putBoolean(shortcutPermissionKey(), isShortcutPermission);
    }

    /**
     * When unset, the time format defaults to 2.
     */
    public int getLockTimeFormat() {
        return getInt(lockTimeFormatKey(), 2);
    }

    public void setLockTimeFormat(int format) {
        putInt(lockTimeFormatKey(), format);
    }

    /**
     * The default depends on the device: true where DeviceUtils does not report a tablet and false
     * on a tablet. A value stored explicitly overrides either case.
     */
    public boolean isLockScreen() {
        return getBoolean(lockScreenKey(), !DeviceUtils.isTablet());
    }

    public void setLockScreen(boolean isLockScreen) {
        putBoolean(lockScreenKey(), isLockScreen);
    }

    public int getLyricColor() {
        return getInt(lyricColorKey(), -9371);
    }

    public void setLyricColor(int color) {
        putInt(lyricColorKey(), color);
    }

    public int getLyricTextSize() {
        return getInt(lyricTextSizeKey(), 16);
    }

    public void setLyricTextSize(int textSize) {
        putInt(lyricTextSizeKey(), textSize);
    }

    public boolean isAlbumSortReverse() {
        return getBoolean(albumSortReverseKey(), false);
    }

    public void setAlbumSortReverse(boolean albumSortReverse) {
        putBoolean(albumSortReverseKey(), albumSortReverse);
    }

    public String getAlbumSortStyle() {
        return getString(albumSortStyleKey(), "album");
    }

    public void setAlbumSortStyle(String albumSortStyle) {
        putString(albumSortStyleKey(), albumSortStyle);
    }

    /**
     * Uses contains and not a value, so callers can tell a stored 0 apart from the 0 that
     * getAlbumStyle returns by default. This class has no setter for "pref_album_style".
     */
    public boolean isAlbumStyleSet() {
        return contains("pref_album_style");
    }

    public int getAlbumStyle() {
        return getInt("pref_album_style", 0);
    }

    public boolean isArtistSortReverse() {
        return getBoolean(artistSortReverseKey(), false);
    }

    public void setArtistSortReverse(boolean artistSortReverse) {
        putBoolean(artistSortReverseKey(), artistSortReverse);
    }

    public String getArtistSortStyle() {
        return getString(artistSortStyleKey(), "artist");
    }

    public void setArtistSortStyle(String artistSortStyle) {
        putString(artistSortStyleKey(), artistSortStyle);
    }

    public boolean isFolderSortReverse() {
        return getBoolean(folderSortReverseKey(), false);
    }

    public void setFolderSortReverse(boolean folderSortReverse) {
        putBoolean(folderSortReverseKey(), folderSortReverse);
    }

    public String getFolderSortStyle() {
        return getString(folderSortStyleKey(), "name");
    }

    public void setFolderSortStyle(String folderSortStyle) {
        putString(folderSortStyleKey(), folderSortStyle);
    }

    /**
     * Returns null when no tab has been saved; this string is stored under a different key from
     * the int read by getTabId.
     */
    public String getTab() {
        return getString(tabKey(), null);
    }

    public void setTab(String tab) {
        putString(tabKey(), tab);
    }

    public int getViewAs(int tabId) {
        return getInt(viewAsKey(tabId), 0);
    }

    public void setViewAs(int tabId, int viewAs) {
        putInt(viewAsKey(tabId), viewAs);
    }

    /**
     * Resolution order: the per-tab key wins if it is stored. Otherwise the default comes from
     * "pref_sort_recent_add_reverse" for tab -3 when that key exists, then from the shared
     * "pref_sort_reverse" when it exists, and failing both it is true only for tab -3. Example:
     * tab -3 with none of these keys gives true; tab 5 with only "pref_sort_reverse" stored as
     * true also gives true. The per-tab key always has the id appended, so it never equals the
     * shared key.
     */
    public boolean isSortReverse(int tabId) {
        boolean reverse;
        if (tabId == -3 && contains("pref_sort_recent_add_reverse")) {
            reverse = getBoolean("pref_sort_recent_add_reverse", true);
        } else if (contains("pref_sort_reverse")) {
            reverse = getBoolean("pref_sort_reverse", false);
        } else {
            reverse = tabId == -3;
        }
        return getBoolean(sortReverseKey(tabId), reverse);
    }

    public void setSortReverse(int tabId, boolean sortReverse) {
        putBoolean(sortReverseKey(tabId), sortReverse);
    }

    /**
     * Follows the same chain for the style: the per-tab key, then "pref_sort_recent_add_style" for
     * tab -3, then the shared "pref_sort_style", then a built-in choice. With nothing stored, tab
     * -3 gives "date", tab -5 gives "track" and any other tab gives "title".
     */
    public String getSortStyle(int tabId) {
        String defaultStyle;
        if (tabId == -3 && contains("pref_sort_recent_add_style")) {
            defaultStyle = getString("pref_sort_recent_add_style", "date");
        } else if (contains("pref_sort_style")) {
            defaultStyle = getString("pref_sort_style", "title");
        } else {
            defaultStyle = tabId == -3 ? "date" : tabId == -5 ? "track" : "title";
        }
        return getString(sortStyleKey(tabId), defaultStyle);
    }

    public void setSortStyle(int tabId, String sortStyle) {
        putString(sortStyleKey(tabId), sortStyle);
    }

    /**
     * Removes both per-tab keys, so the next isSortReverse and getSortStyle calls for this tab
     * resolve through the shared fallbacks again.
     */
    public void resetSortOrder(int tabId) {
        remove(sortStyleKey(tabId), sortReverseKey(tabId));
    }

    /**
     * Tracked separately for each tab id and true until that tab's value is set to false.
     */
    public boolean isGuide(int tabId) {
        return getBoolean(guideKey(tabId), true);
    }

    public void setGuide(int tabId, boolean guide) {
        putBoolean(guideKey(tabId), guide);
    }

    public boolean isShowDesktopLyrics() {
        return getBoolean(showDesktopLyricsKey(), false);
    }

    public void setShowDesktopLyrics(boolean show) {
        putBoolean(showDesktopLyricsKey(), show);
    }

    public boolean isSlidingSwitch() {
        return getBoolean(slidingSwitchKey(), true);
    }

    public void setSlidingSwitch(boolean slidingSwitch) {
        putBoolean(slidingSwitchKey(), slidingSwitch);
    }
}
