/*
 * Returns true for music the user's settings exclude: shorter than the minimum duration, smaller
 * than the minimum size, or a ringtone, each only when its setting is enabled.
 */
package app.scan;

import com.prisario.music.entity.Music;

import app.ui.util.MusicPreferences;

import util.ListUtils;

/**
 * 根据用户设置过滤音乐的过滤器。
 * 匹配时长过短、文件大小过小或为铃声的音乐
 */
public class MusicSettingsFilter implements ListUtils.Filter<Music> {
    /**
     * Preferences are read once when the filter is created, so one instance reflects settings at
     * construction time.
     */
    private boolean minDurationEnabled = MusicPreferences.getInstance().isIgnore60SecondsMusic();
    private int minDuration = MusicPreferences.getInstance().getExcludeMusicDuration();
    private boolean minSizeEnabled = MusicPreferences.getInstance().isIgnore50KMusic();
    private int minSize = MusicPreferences.getInstance().getExcludeMusicSize();
    private boolean ignoreHidden = MusicPreferences.getInstance().isIgnoreRingtone();

    @Override
    public boolean accept(Music item) {
        return (minDurationEnabled && item.getDuration() < minDuration)
                || (minSizeEnabled && item.getSize() < minSize)
                || (ignoreHidden && item.isRingtone());
    }
}
