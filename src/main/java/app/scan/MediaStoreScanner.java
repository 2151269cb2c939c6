/*
 * Synchronises the app's music database with MediaStore: queryMusic turns cursor rows into Music
 * objects, and scan filters them by exclude paths and user settings, matches them against database
 * rows by path, inserts unseen paths and updates changed rows. Database rows are also re-judged
 * for hiding or restoring through MusicStatusJudge, which writes into the same modifiedMusics
 * array as the comparison loop. After the writes, scan runs PlaylistScanner, cleans the database,
 * and derives addCount from visible-music counts taken before and after.
 */
package app.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.database.DatabaseSupplement;
import app.database.MusicDatabase;

import app.playback.AudioController;

import com.prisario.music.entity.Music;

import util.IoUtils;
import util.ListUtils;
import util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 基于 MediaStore 的音乐扫描器。
 *
 * <p>扫描流程：
 * <ol>
 *   <li>查询系统 MediaStore 获取所有音乐</li>
 *   <li>应用路径过滤和用户设置过滤</li>
 *   <li>与现有数据库数据比对，区分新增、更新、隐藏的音乐</li>
 *   <li>将变更批量写入数据库</li>
 * </ol>
 */
public class MediaStoreScanner implements MusicScanner {


    /**
     * Null from the no-argument constructor; scan checks for null or empty before filtering, but
     * still passes it unchanged to countVisibleMusics.
     */
    private final List<String> excludePaths;
    /**
     * Run in scan only after new and updated music rows are written, so its membership check
     * against getMusicsBySet(-1) sees them.
     */
    private final MusicScanner playlistScanner = new PlaylistScanner();

    /**
     * 默认构造函数，不排除任何路径
     */
    public MediaStoreScanner() {
        this.excludePaths = null;
    }

    /**
     * 带排除路径的构造函数
     */
    public MediaStoreScanner(List<String> excludePaths) {
        this.excludePaths = excludePaths;
    }

    /**
     * 从 MediaStore 查询音乐列表
     *
     * @param context     上下文
     * @param uri         MediaStore 的 Uri（如 EXTERNAL_CONTENT_URI）
     * @param getDateByMediaStore true 时使用 MediaStore 提供的修改时间，否则使用文件的修改时间并跳过不存在的文件
     * @return 音乐列表，null 表示查询失败
     */
    public static List<Music> queryMusic(Context context, Uri uri,
            boolean getDateByMediaStore) {
        Cursor cursor = null;
        try {
            // Column order fixes the cursor indices read below, 0 through 12; genre is appended as
            // index 13 only on SDK 30 and above.
            String[] projection = new String[] { "_id", "title", "_data",
                    "_size", "duration", "album", "album_id", "artist",
                    "date_modified", "year", "is_ringtone", "is_music", "track" };
            boolean supportGenre = Build.VERSION.SDK_INT >= 30;
            if (supportGenre) {
                String[] newProjection = new String[projection.length + 1];
                System.arraycopy(projection, 0, newProjection, 0, projection.length);
                newProjection[newProjection.length - 1] = "genre";
                projection = newProjection;
            }
            // The selection drops rows whose size is zero or less.
            cursor = context.getContentResolver().query(uri, projection, "_size > 0", null, null);
            List<Music> musicList = new ArrayList<>();

            if (Logger.DEBUG) {
                Log.e("MusicSyncTask", "queryMusicFromMediaDataBase :" + cursor.getCount());
            }
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    Music info = new Music();
                    info.setId(cursor.getInt(0));
                    info.setTitle(cursor.getString(1));
                    info.setPath(cursor.getString(2));
                    info.setSize(cursor.getLong(3));
                    info.setDuration(cursor.getInt(4));
                    info.setAlbum(cursor.getString(5));
                    info.setAlbumId(cursor.getLong(6));
                    info.setArtist(cursor.getString(7));
                    info.setTrack(cursor.getInt(12));
                    info.setYear(cursor.getInt(9));
                    // Flagged as a ringtone only when MediaStore marks it a ringtone and not
                    // music.
                    info.setRingtone(cursor.getInt(10) == 1
                            && cursor.getInt(11) == 0);
                    if (getDateByMediaStore) {
                        long date = cursor.getLong(8);
                        // A zero or negative MediaStore date leaves dateModified unset on the
                        // Music.
                        if (date > 0) {
                            // 位数不足的时间值补齐到 13 位
                            int digit = 12 - (int) Math.log10(date);
                            if (digit > 0) {
                                date = date * (int) Math.pow(10, digit);
                            }
                            info.setDateModified(date);
                        }
                    } else {
                        File file = new File(info.getPath());
                        // Without MediaStore dates, directories and paths that don't exist are
                        // dropped from the result entirely.
                        if (file.isDirectory() || !file.exists()) {
                            continue;
                        }
                        info.setDateModified(file.lastModified());
                    }
                    String genre;
                    if (supportGenre) {
                        genre = cursor.getString(13);
                        // Empty genres and the literal text null become unknown; below SDK 30
                        // every row gets Unknown, with a capital U.
                        if (TextUtils.isEmpty(genre) || "null".equals(genre)) {
                            genre = "unknown";
                        }
                    } else {
                        genre = "Unknown";
                    }
                    info.setGenre(genre);
                    // Every queried row carries status 1; the status comparison in scan relies on
                    // this.
                    info.setStatus(1);
                    musicList.add(info);
                }
            }
            return musicList;
        } catch (Exception e) {
            // Any exception discards the rows gathered so far and the method returns null, which
            // scan treats as nothing to do; the cursor is closed in finally either way.
            e.printStackTrace();
        } finally {
            IoUtils.close(cursor);  // 关闭资源
        }
        return null;
    }

    /**
     * 执行扫描，将 MediaStore 中的变化同步到本地数据库。
     *
     * @param context    上下文
     * @param rescan     true 时使用 MediaStore 提供的修改时间，同时传给歌单扫描和 DatabaseSupplement
     * @return 扫描统计结果
     */
    @Override
    public ScanResult scan(Context context, boolean rescan) {
        // sd中没有卡或者不可读 ，直接返回
        ScanResult result = new ScanResult();
        String sdState = Environment.getExternalStorageState();
        // Without mounted external storage the result returned has all counters at zero.
        if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
            return result;
        }

        // 从MediaStore中获取数据
        List<Music> queriedMusicAll = queryMusic(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, rescan);
        if (queriedMusicAll == null) {
            return result;
        }
        if (excludePaths != null && !excludePaths.isEmpty()) {
            // 按路径过滤音乐
            ListUtils.filter(queriedMusicAll, new ExcludePathFilter(excludePaths));
        }
        // 处理结果：按用户设置过滤
        result.totalCount = queriedMusicAll.size();
        // totalCount was taken before this call, so it includes the settings-ignored rows that
        // filterAndCount counts.
        result.ignoreCount = ListUtils.filterAndCount(queriedMusicAll, new MusicSettingsFilter());

        // 对比数据库中的数据，把有变化的更新一下
        int musicCountBeforeSync = MusicDatabase.getInstance().countVisibleMusics(excludePaths);
        if (Logger.DEBUG) {
            Log.e("lebing", "syncSourceWithMediaStore musicCountBeforeSync:" + musicCountBeforeSync);
        }
        Map<String, Music> dbMusicMap = MusicDatabase.getInstance().getMusicMapByPath();
        if (excludePaths != null && !excludePaths.isEmpty()) {
            // 按路径过滤数据库中的音乐
            ListUtils.filterEntries(dbMusicMap, new ExcludePathEntryFilter(excludePaths));
        }
        // 新增的(db没有,file存在)
        List<Music> newAddMusics = new ArrayList<>();
        // 修改过的
        SparseArray<Music> modifiedMusics = new SparseArray<>();
        // 判断数据库中的音乐是否需要隐藏或恢复
        ListUtils.filterEntries(dbMusicMap, new MusicStatusJudge(modifiedMusics));
        // Rows are matched by path, and a path missing from the map is treated as new. The judge
        // above may already have put a hide or restore entry under a database id; when this loop
        // also finds a change for that row, SparseArray.put replaces it with the queried Music.
        for (Music queryMusic : queriedMusicAll) {
            Music dbMusic = dbMusicMap.get(queryMusic.getPath());
            if (dbMusic == null) {
                // 数据中没有，新录入数据
                newAddMusics.add(queryMusic);
                continue;
            }
            // 判断是否修改过
            if (dbMusic.getId() != queryMusic.getId()
                    || dbMusic.getDateModified() != queryMusic.getDateModified()
                    || dbMusic.getAlbumId() != queryMusic.getAlbumId()
                    || (dbMusic.getStatus() != queryMusic.getStatus() && dbMusic.getStatus() != 0)) {
                // queryMusic always has status 1, so a database row with status 0 that lands
                // here keeps 0.
                if (dbMusic.getStatus() == 0) {
                    // 保留数据库中的状态 0
                    queryMusic.setStatus(0);
                }
                // Keyed by the database id, while the value is the queried Music, which may carry
                // a different MediaStore id; because queried status is always 1, a database status
                // of 2 counts as a change here.
                modifiedMusics.put(dbMusic.getId(), queryMusic);
            }
        }
        // This count includes rows the judge hid or restored, not just rows the loop found
        // changed.
        result.updateCount = modifiedMusics.size();
        // db添加新发现的音乐
        if (!newAddMusics.isEmpty()) {
            MusicDatabase.getInstance().insertMusics(newAddMusics);
        }

        // 更新数据
        if (modifiedMusics.size() > 0) {
            MusicDatabase.getInstance().updateMusicIds(modifiedMusics);
        }
        // 处理歌单和音乐的关系
        playlistScanner.scan(context, rescan);
        MusicDatabase.getInstance().cleanDatabase();
        // 有新增或修改时，把最新的音乐列表交给播放控制器检查
        if (!newAddMusics.isEmpty() || modifiedMusics.size() > 0) {
            // Only when something was inserted or updated does the playback controller get the
            // refreshed list.
            ArrayList<Music> mediaMusics = MusicDatabase.getInstance().getMusicsBySet(-1);
            AudioController.getInstance().checkMusics(mediaMusics);
        }
        int musicCountAfterSync = MusicDatabase.getInstance().countVisibleMusics(excludePaths);
        if (Logger.DEBUG) {
            Log.e("lebing", "syncSourceWithMediaStore musicCountAfterSync:" + musicCountAfterSync);
        }
        // For example, 100 visible before and 98 after gives -2, which is reported as 0.
        int addCount = musicCountAfterSync - musicCountBeforeSync;
        // 可能存在删除的比新增的多的情况
        result.addCount = Math.max(0, addCount);
        // The rescan flag is forwarded unchanged, as it was to queryMusic and PlaylistScanner.
        DatabaseSupplement.getInstance().start(rescan);
        return result;
    }
}
