/*
 * Points a MediaExtractor, MediaMetadataRetriever or MediaPlayer at a Music track using one rule.
 * When storage is scoped, the track has a media-store id and its path can't be read, the content
 * Uri for that id is tried first. If that attempt fails, the failure is logged and the raw path is
 * used. setMusicForPlayer hands the track to BassPlayerSource unchanged.
 */
package app.ui.util;

import android.content.ContentUris;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import app.player2.BassPlayerSource;

import util.AppContext;
import util.DeviceUtils;
import util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 音乐数据源设置工具类
 * <p>
 * 设备条件满足且文件不可读时优先使用媒体库 Uri，失败或其他情况使用文件路径。
 */
public class MusicDataSource {

    /**
     * 设置 MediaExtractor 的数据源
     */
    public static void setExtractorSource(MediaExtractor mediaExtractor, Music music) throws IOException {
        // All three conditions must hold; otherwise the path is used directly.
        if (DeviceUtils.isScopedStorage() && music.hasId() && !new File(music.getPath()).canRead()) {
            try {
                // The null third argument passes no request headers.
                mediaExtractor.setDataSource(AppContext.getInstance().getContext(),
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()), null);
                return;
            } catch (Exception e) {
                // The failure is logged, not thrown, and the path attempt below runs; its
                // IOException, if any, reaches the caller.
                Logger.error("SoundPlayer", e);
            }
        }
        mediaExtractor.setDataSource(music.getPath());
    }

    /**
     * 设置 MediaMetadataRetriever 的数据源
     */
    public static void setRetrieverSource(MediaMetadataRetriever retriever, Music music) {
        // Same condition as setExtractorSource.
        if (DeviceUtils.isScopedStorage() && music.hasId() && !new File(music.getPath()).canRead()) {
            try {
                retriever.setDataSource(AppContext.getInstance().getContext(),
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                return;
            } catch (Exception e) {
                // On failure the path attempt below still runs.
                Logger.error("SoundPlayer", e);
            }
        }
        retriever.setDataSource(music.getPath());
    }

    /**
     * 设置 MediaPlayer 的数据源
     */
    public static void setPlayerSource(MediaPlayer mediaPlayer, Music music) throws IOException {
        // Same condition as setExtractorSource.
        if (DeviceUtils.isScopedStorage() && music.hasId() && !new File(music.getPath()).canRead()) {
            try {
                mediaPlayer.setDataSource(AppContext.getInstance().getContext(),
                        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId()));
                return;
            } catch (Exception e) {
                // On failure the path attempt below still runs, and its IOException reaches the
                // caller.
                Logger.error("SoundPlayer", e);
            }
        }
        mediaPlayer.setDataSource(music.getPath());
    }

    /**
     * 为播放器设置音乐
     */
    public static void setMusicForPlayer(BassPlayerSource player, Music music) {
        player.setMusic(music);
    }

}
