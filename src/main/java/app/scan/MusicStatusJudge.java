/*
 * Re-judges each database music entry against the same settings as MusicSettingsFilter plus file
 * existence, mutating the Music in place: qualifying visible rows move to status 2 with a delete
 * time, and status-2 rows that pass move back to 1. Every changed Music goes into the caller's
 * SparseArray by id, which MediaStoreScanner later writes to the database.
 */
package app.scan;

import android.util.Log;
import android.util.SparseArray;

import com.prisario.music.entity.Music;

import app.ui.util.MusicPreferences;

import util.PathUtils;
import util.ListUtils;
import util.Logger;

import java.util.Map;

/**
 * 作用：数据库中的音乐要不要隐藏在 Music 列表里
 * 根据用户的过滤设置判断是否隐藏，并更新 Music 状态。
 *
 */
public class MusicStatusJudge implements ListUtils.Filter<Map.Entry<String, Music>> {

    private boolean minDurationEnabled;           // 是否启用最小时长过滤
    private int minDuration;                      // 最小时长
    private boolean minSizeEnabled;               // 是否启用最小文件大小过滤
    private int minSize;                          // 最小文件大小
    private boolean ignoreHidden;                 // 是否忽略铃声
    /**
     * Owned by the caller; entries are only added here, so a repeated id overwrites the earlier
     * one.
     */
    private SparseArray<Music> changedMusic;       // 需要更新的音乐集合，用于返回给 MediaStoreScanner 更新 Database

    /**
     * @param changedMusic 需要更新的音乐集合，用于返回给 MediaStoreScanner 更新数据库状态
     */
    public MusicStatusJudge(SparseArray<Music> changedMusic) {
        this.changedMusic = changedMusic;
        minDurationEnabled = MusicPreferences.getInstance().isIgnore60SecondsMusic();
        minDuration = MusicPreferences.getInstance().getExcludeMusicDuration();
        minSizeEnabled = MusicPreferences.getInstance().isIgnore50KMusic();
        minSize = MusicPreferences.getInstance().getExcludeMusicSize();
        ignoreHidden = MusicPreferences.getInstance().isIgnoreRingtone();
    }

    /**
     * 判断某首已存在于数据库的音乐在本次扫描后是否应被隐藏（符合用户过滤策略或文件不存在）。
     * 若应隐藏且原状态为 1（或文件不存在且原状态为 0），则将状态改为 2，并放入 changedMusic 中，
     * 以便后续批量更新数据库。
     * 反之，若原状态为 2，则恢复为 1，加入 changedMusic 中。
     *
     * @param item 数据库中已存在的音乐键值对
     * @return true 表示应过滤（隐藏）该音乐，false 表示正常显示
     */
    @Override
    public boolean accept(Map.Entry<String, Music> item) {
        Music music = item.getValue();
        // 文件不存在
        boolean isHidden = !PathUtils.exists(music.getPath());
        boolean shouldFilter = (minDurationEnabled && music.getDuration() < minDuration)
                || (minSizeEnabled && music.getSize() < minSize)
                || (ignoreHidden && music.isRingtone())
                || isHidden;
        if (shouldFilter) {
            // A status-0 row becomes 2 only when its file is missing; filtered by settings alone
            // it keeps 0, and rows already at 2 are left untouched, keeping their earlier delete
            // time.
            if (music.getStatus() == 1 || (isHidden && music.getStatus() == 0)) {
                music.setStatus(2);
                music.setDeleteTime(System.currentTimeMillis());
                changedMusic.put(music.getId(), music);
            }
        } else {
            // Only status 2 is restored; a status-0 row that passes stays 0.
            if (music.getStatus() == 2) {
                // 当前音乐可以恢复正常状态
                music.setStatus(1);
                music.setDeleteTime(0L);
                changedMusic.put(music.getId(), music);
                if (Logger.DEBUG) {
                    Log.e("MusicJudge", "add:" + music.getPath());
                }
            }
        }
        return shouldFilter;
    }
}
