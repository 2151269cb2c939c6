/*
 * Imports MediaStore playlists added since the date_added watermark kept in MusicPreferences,
 * skipping names already in the database or seen earlier in the same batch. Each new playlist is
 * created in the database and filled with those member audio ids that match music already in the
 * database. The watermark is saved before playlists are created, and any exception is swallowed,
 * so the result is always null.
 */
package app.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import app.database.MusicDatabase;

import app.ui.util.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.IoUtils;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表扫描器，负责从 MediaStore 同步歌单（播放列表）信息。
 *
 * <p>扫描逻辑：
 * <ol>
 *   <li>使用上次扫描时记录的 maxPlaylistTime 作为起点，只查询新增的歌单</li>
 *   <li>对比数据库中已有的歌单名，过滤掉重复歌单</li>
 *   <li>更新最大歌单时间戳</li>
 *   <li>新发现的歌单持久化到数据库，并同步歌单内的音乐关系</li>
 * </ol>
 */
public class PlaylistScanner implements MusicScanner {


    /**
     * 检查列表中是否已包含同名歌单
     */
    private static boolean containsSet(ArrayList<MusicSet> list, MusicSet set) {
        // Matches by name only; a set whose name is null never matches an earlier one.
        for (MusicSet mySet : list) {
            if (mySet.getName() != null
                    && mySet.getName().equals(set.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 扫描歌单，增量同步新增的歌单及其中的音乐。
     *
     * @param context 上下文
     * @param onlyHidden 未使用
     * @return 固定返回 null（不产生 ScanResult）
     */
    @Override
    public ScanResult scan(Context context, boolean onlyHidden) {
        Cursor cursor = null;
        try {
            ArrayList<MusicSet> newMusicSets = new ArrayList<>();
            long maxPlaylistTime = MusicPreferences.getInstance().getMaxPlaylistTime();

            String[] projection = new String[] { "_id", "name", "date_added" };
            // 从上次扫描的最大时间戳增量查询，避免全量扫描歌单
            cursor = context.getContentResolver().query(
                    MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                    projection, "date_added>" + maxPlaylistTime, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    MusicSet set = new MusicSet();
                    set.setId(cursor.getInt(0));
                    set.setName(cursor.getString(1));
                    // The watermark advances for every returned row, including duplicates skipped
                    // below, so they are not queried again.
                    maxPlaylistTime = Math.max(cursor.getLong(2), maxPlaylistTime);
                    if (MusicDatabase.getInstance().hasPlaylistName(set.getName()) || containsSet(newMusicSets, set)) {
                        continue;
                    }
                    newMusicSets.add(set);
                }
                cursor.close();
            }
            // Stored even when no new playlist was found.
            MusicPreferences.getInstance().setMaxPlaylistTime(maxPlaylistTime);

            // 处理新增歌单：创建到数据库并同步歌单内的音乐关系
            if (!newMusicSets.isEmpty()) {
                List<Music> appendMusics = new ArrayList<>();
                // 用于后续校验歌单成员是否存在
                List<Music> musics = MusicDatabase.getInstance().getMusicsBySet(-1);

                for (MusicSet set : newMusicSets) {
                    // The database assigns its own playlist id; the MediaStore id in set is used
                    // only to build the members URI.
                    int playlistId = MusicDatabase.getInstance().createPlaylist(set.getName()).getId();
                    appendMusics.clear();
                    // 通过 MediaStore API 查询该歌单下的所有音频 ID
                    Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", set.getId());
                    cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Music music = new Music();
                            music.setId(cursor.getInt(0));
                            // Membership is tested with Music.equals against a Music holding only
                            // the audio id, so member ids not in the database are dropped.
                            if (musics.contains(music)) {
                                appendMusics.add(music);
                            }
                        }
                        cursor.close();
                        // 将歌单与对应的音乐关系写入数据库
                        MusicDatabase.getInstance().addMusicsToPlaylist(appendMusics, playlistId);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed only in debug builds; the scan ends early without rethrowing.
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        } finally {
            IoUtils.close(cursor);
        }
        // MediaStoreScanner ignores this return value.
        return null;
    }
}
