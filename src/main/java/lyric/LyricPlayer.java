package lyric;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.database.MusicDatabase;
import app.lyric.LyricLoader;
import app.playback.AudioController;
import executor.BackgroundExecutor;
import playback.PlaybackItem;
import playback.PlaybackListener;
import util.MainHandler;

/**
 * Starts lyric loads for the screens that show lyrics and keeps track of them, so that when a
 * track's lyric file is chosen, saved or cleared the cached lyrics are dropped and every listener
 * still showing that track loads them again.
 */
public class LyricPlayer {
    private static final Map<PlaybackListener, PlaybackItem> listeners = new WeakHashMap<>();

    private LyricPlayer() {
    }

    public static void load(LyricView view, Music music) {
        PlaybackItem item = new PlaybackItem(music);
        view.setItem(item);
        load(item, view);
    }

    public static void loadLyric(LyricView view, Music music) {
        load(view, music);
    }

    public static void register(PlaybackItem item, PlaybackListener listener) {
        load(item, listener);
    }

    public static void load(PlaybackItem item, PlaybackListener listener) {
        listeners.put(listener, item);
        LyricLoader.getInstance().loadDefault(item, listener);
    }

    /**
     * Stores path (null clears it, so the lookup starts afresh) as the track's lyric file, which
     * also resets its lyric offset, and reloads the lyrics shown for it.
     */
    public static void setLyricPath(Music music, String path) {
        music.setLyrics(path);
        final int id = music.getId();
        BackgroundExecutor.getInstance().execute(() -> {
            MusicDatabase.getInstance().updateLrc(id, path);
            MusicDatabase.getInstance().updateLrcOffset(id, 0);
        });
        PlaybackItem item = new PlaybackItem(music);
        LyricLoader.getInstance().evict(item);
        for (PlaybackListener listener : new ArrayList<>(listeners.keySet())) {
            if (item.equals(listeners.get(listener))) {
                load(item, listener);
            }
        }
    }

    public static void applyLyric(Music music, String path) {
        setLyricPath(music, path);
    }

    public static void setMusicLyricPath(Music music, String path) {
        setLyricPath(music, path);
    }

    public static void updateLyric(Music music, String path) {
        setLyricPath(music, path);
    }

    public static void reset(Music music, String path) {
        setLyricPath(music, path);
    }

    /**
     * After a lyric file moved (or was deleted, newPath null) the playing track that used it
     * takes the new path; then done runs on the main thread.
     */
    public static void updateLyricFilePath(String oldPath, String newPath, Runnable done) {
        MainHandler.getInstance().post(() -> {
            Music current = AudioController.getInstance().getCurrentMusic();
            if (current != null && oldPath != null && oldPath.equals(current.getLyrics())) {
                setLyricPath(current, newPath);
            }
            if (done != null) done.run();
        });
    }
}
