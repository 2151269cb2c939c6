/*
 * Static helpers shared by the playback code. They compare and locate songs, gather songs from
 * sets through MusicDatabase, and turn the skip-time preference into milliseconds and icon
 * resources. They also format durations and work with Android's MediaStore, both to register a
 * song file and to save an album image into the shared Pictures collection. Apart from
 * MusicPreferences reads, the methods keep no state between calls.
 */
package app.playback;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import audio.mediaplayer.ipod.musicplayer.R;

import app.database.MusicDatabase;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import util.IoUtils;
import util.Logger;
import util.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import app.ui.util.MusicPreferences;

public class MusicUtils {
    private static final Set<String> AUDIO_EXTENSIONS = new HashSet<>();

    static {
        AUDIO_EXTENSIONS.add("ape");
        AUDIO_EXTENSIONS.add("wav");
        AUDIO_EXTENSIONS.add("flac");
        AUDIO_EXTENSIONS.add("aiff");
    }

    /**
     * 生成随机打乱的序列（值为 1 到 size）
     */
    public static int[] shuffledIndices(int size) {
        // Fills the array with 1..size, then swaps each position with a random position anywhere
        // in the array; size 3 starts as [1, 2, 3] and ends as some arrangement of those values,
        // and size 0 yields an empty array.
        int[] shuffledIndices = new int[size];
        for (int j = 0; j < size; j++)
            shuffledIndices[j] = j + 1;
        Random random = new Random();
        for (int j = 0; j < size; j++) {
            int pos = random.nextInt(size);
            if (j != pos) {
                int val = shuffledIndices[j];
                shuffledIndices[j] = shuffledIndices[pos];
                shuffledIndices[pos] = val;
            }
        }
        return shuffledIndices;
    }

    /**
     * 计算音乐播放位置
     */
    public static int indexOfMusic(List<Music> list, Music music) {
        // Returns 0 when music is null or not found as well as when it is first, so callers always
        // get a usable index.
        if (music != null) for (int i = 0; i < list.size(); i++) {
            if (isSameMusic(list.get(i), music)) return i;
        }
        return 0;
    }

    public static String getSongCountText(Context context, int titleId, int number) {
        Resources resources = context.getResources();
        String songs = resources.getString(titleId, number);
        // For 0 or 1 the English word songs is replaced by song in the formatted text; a
        // translation without that word is returned unchanged.
        if (number <= 1) songs = songs.replace("songs", "song");
        return songs;
    }

    public static int getSkipMillis() {
        // The preference holds seconds with a default of 15, so the default gives 15000 ms.
        return MusicPreferences.getInstance().getInt("time_forward_backward", 15) * 1000;
    }

    public static int getRewindMillis() {
        return -getSkipMillis();
    }

    public static int getForwardIcon() {
        int skipSeconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        // Only 5, 10, 15, 20 and 30 seconds have their own icons; any other stored value, such as
        // 45, shows the 60-second icon.
        if (skipSeconds == 5) return R.drawable.vector_forward_5;
        else if (skipSeconds == 10) return R.drawable.vector_forward_10;
        else if (skipSeconds == 15) return R.drawable.vector_forward_15;
        else if (skipSeconds == 20) return R.drawable.vector_forward_20;
        else if (skipSeconds == 30) return R.drawable.vector_forward_30;
        return R.drawable.vector_forward_60;
    }

    public static int getBackwardIcon() {
        int skipSeconds = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        // Same mapping as getForwardIcon, using the backward drawables.
        if (skipSeconds == 5) return R.drawable.vector_backward_5;
        else if (skipSeconds == 10) return R.drawable.vector_backward_10;
        else if (skipSeconds == 15) return R.drawable.vector_backward_15;
        else if (skipSeconds == 20) return R.drawable.vector_backward_20;
        else if (skipSeconds == 30) return R.drawable.vector_backward_30;
        return R.drawable.vector_backward_60;
    }

    public static boolean insertIntoMediaStore(Context context, Music music) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, music.getTitle());
        // The file path gives both the display name and DATA.
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, new File(music.getPath()).getName());
        // The MIME type is fixed to audio/mpeg whatever the file format.
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.DATA, music.getPath());
        values.put(MediaStore.Audio.Media.SIZE, music.getSize());
        values.put(MediaStore.Audio.Media.DURATION, music.getDuration());
        values.put(MediaStore.Audio.Media.ALBUM, music.getAlbum());
        values.put(MediaStore.Audio.Media.ALBUM_ID, music.getAlbumId());
        values.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, music.getDateModified());
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Looks up an existing row by file path first; if one is found, it is updated and its
            // id is written back to the song, so this method does not insert a second row for a
            // path it already finds.
            cursor = resolver.query(uri, new String[]{MediaStore.Audio.AudioColumns._ID}, MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{music.getPath()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                resolver.update(uri, values, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)});
                music.setId(id);
                return true;
            }

            // No row matched, so a new one is inserted and the song takes the id parsed from the
            // returned Uri; a null Uri or any exception gives false.
            uri = resolver.insert(uri, values);
            if (uri == null) return false;
            music.setId((int) ContentUris.parseId(uri));
            return true;
        } catch (Exception e) {
            Logger.error("MusicUtil", e);
            return false;
        } finally {
            // Closes the cursor on every path, including the early returns.
            IoUtils.close(cursor);
        }
    }

    public static boolean isSameMusic(Music music1, Music music2) {
        // Two nulls count as the same song; otherwise both id and uniqueId must match.
        if (music1 == null) return music2 == null;
        if (music2 == null) return false;
        if (music1.getId() == music2.getId() && music1.getUniqueId() == music2.getUniqueId())
            return true;
        return false;
    }

    public static List<Music> getMusicsFromSets(List<MusicSet> musicSetList, boolean distinct) {
        List<Music> musics = new ArrayList<>();
        // With distinct, a HashSet drops songs already seen in earlier sets by Music equality
        // while the list keeps first-seen order; without it, a song in several sets appears once
        // per set. Each set costs one database query.
        if (distinct) {
            Set<Music> set = new HashSet<>();
            for (MusicSet musicSet : musicSetList) {
                List<Music> list = MusicDatabase.getInstance().queryMusics(musicSet);
                for (Music music : list) {
                    if (set.add(music)) {
                        musics.add(music);
                    }
                }
            }
        } else {
            for (MusicSet musicSet : musicSetList) {
                musics.addAll(MusicDatabase.getInstance().queryMusics(musicSet));
            }
        }
        return musics;
    }
    public static List<Music> distinct(List<Music> list) {
        // LinkedHashSet drops later duplicates and keeps first-seen order.
        Set<Music> set = new LinkedHashSet<>(list);
        return new ArrayList<>(set);
    }

    /**
     * 保存专辑封面到系统图库
     * 
     * @param context 上下文对象
     * @param sourceFile 源文件
     * @param isGif 是否为GIF格式
     * @return 保存后的文件路径，保存失败返回null
     */
    public static String saveAlbumImage(Context context, File sourceFile, boolean isGif) {
        // 创建目标文件名
        String fileName = "MusicPlayer/Album_" + System.currentTimeMillis() + (isGif ? ".gif" : ".png");
        // The name includes the current time in milliseconds, so each save gets a new file under
        // Pictures/MusicPlayer.
        File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
        String absolutePath = destinationFile.getAbsolutePath();
        
        // Android 10 以下使用文件复制方式
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Below API level 30 the parent location is prepared, the file is copied directly, and
            // a scan broadcast registers it with the media library; a failed copy returns null.
            PathUtils.prepareFile(absolutePath, true);
            // 复制文件
            boolean copySuccess = IoUtils.copyFile(sourceFile, destinationFile);
            if (copySuccess) {
                // 通知媒体库扫描
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(Uri.fromFile(destinationFile));
                context.sendBroadcast(mediaScanIntent);
                return absolutePath;
            }
            return null;
        }

        int imageWidth = 0;
        int imageHeight = 0;
        // 获取图片尺寸信息
        try {
            // inJustDecodeBounds reads only the image size without decoding pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A zero size falls back to 360 by 360. When decoding fails, BitmapFactory reports -1,
        // which passes this check, and the guards below then leave WIDTH and HEIGHT out.
        if (imageWidth == 0 || imageHeight == 0) {
            imageWidth = imageHeight = 360;
        }

        // 准备图片元数据信息
        ContentValues metadata = new ContentValues();
        // 设置基本文件信息
        metadata.put(MediaStore.Images.Media.TITLE, PathUtils.getNameWithoutExtension(absolutePath));
        metadata.put(MediaStore.Images.Media.DISPLAY_NAME, destinationFile.getName());

        // 设置相对存储路径
        String relativePath = PathUtils.getRelativePath(absolutePath);
        // When getRelativePath gives back the absolute path unchanged, the method returns null
        // before any MediaStore row is created.
        if (absolutePath.equals(relativePath)) {
            return null;
        }
        metadata.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);

        // 设置MIME类型
        String mimeType = isGif ? "image/gif" : "image/png";
        metadata.put(MediaStore.Images.Media.MIME_TYPE, mimeType);

        // 设置文件大小
        metadata.put(MediaStore.Images.Media.SIZE, sourceFile.length());

        // 设置图片尺寸
        if (imageWidth > 0) {
            metadata.put(MediaStore.Images.Media.WIDTH, imageWidth);
        }
        if (imageHeight > 0) {
            metadata.put(MediaStore.Images.Media.HEIGHT, imageHeight);
        }

        // MediaStore dates are in seconds, hence the division of the millisecond timestamps.
        metadata.put(MediaStore.Images.Media.DATE_ADDED, sourceFile.lastModified() / 1000);
        metadata.put(MediaStore.Images.Media.DATE_MODIFIED, sourceFile.lastModified() / 1000);

        // 设置过期时间，24小时后过期
        metadata.put(MediaStore.Images.Media.DATE_EXPIRES, (System.currentTimeMillis() + 24 * 60 * 60 * 1000) / 1000);
        metadata.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver contentResolver = context.getContentResolver();
        Uri mediaUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, metadata);

        if (mediaUri != null) {
            FileInputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = new FileInputStream(sourceFile);
                outputStream = contentResolver.openOutputStream(mediaUri);
                // Bytes are streamed into the new MediaStore item; an IOException makes the method
                // return null and leaves the row pending.
                IoUtils.copy(inputStream, outputStream, null, null);

            } catch (IOException e) {
                e.printStackTrace();
                absolutePath = null;

            } finally {
                IoUtils.close(inputStream);
                IoUtils.close(outputStream);
            }

            // 更新内容标记为可用
            if(absolutePath != null) {
                metadata.clear();
                // Clearing IS_PENDING and DATE_EXPIRES publishes the image and stops it from
                // expiring.
                metadata.put(MediaStore.Images.Media.IS_PENDING, 0);
                metadata.putNull(MediaStore.Images.Media.DATE_EXPIRES);
                
                contentResolver.update(mediaUri, metadata, null, null);
            }
            // The returned path is the computed Pictures location, while the bytes were written
            // through the content Uri.
            return absolutePath;
        }

        return null;
    }

    public static String formatDuration(long duration) {
        return formatDurationWithBreak(duration, false);
    }


    public static String formatDurationWithBreak(long duration, boolean keepBreak) {
        // Durations are in milliseconds: 0 or 1 shows 00:00, and anything else under a second
        // rounds up to 00:01.
        if (duration <= 1) {
            return "00:00";
        } else if (duration < 1000) {
            return "00:01";
        }
        // For 3,725,000 ms, which is 3725 s, the result is 1 hour, 2 minutes and 5 seconds, shown
        // as 1:02:05, or as 1:02, a line break and :05 with keepBreak; hours are not padded, while
        // minutes and seconds always take two digits.
        long totalSeconds = duration / 1000;
        long second = totalSeconds % 60;
        long minute = (totalSeconds / 60) % 60;
        long hour = totalSeconds / 3600;
        StringBuilder sb = new StringBuilder();
        if (hour > 0) sb.append(hour).append(":");
        if (minute < 10) sb.append("0");
        sb.append(minute);
        if (keepBreak && hour > 0) sb.append("\n");
        sb.append(":");
        if (second < 10) sb.append("0");
        sb.append(second);
        return sb.toString();
    }

}
