/*
 * Searches the device for one PlaybackItem's lyrics and reports them to LyricLoader when run on a
 * background executor. An explicit lyric path wins. Otherwise six candidates are tried in order:
 * the ID3 tag, .lrc files named by title and by file name in the lyric directory and beside the
 * audio file, then a MediaStore lookup.
 */
package app.lyric;

import android.util.Log;

import util.Logger;
import util.PathUtils;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import playback.PlaybackItem;
import app.ui.util.AudioFileUtil;
import lyrics.LyricText;

public class LocalLyricTask extends LyricTask implements Runnable {
    private final PlaybackItem item;

    public LocalLyricTask(PlaybackItem item) {
        this.item = item;
    }

    @Override
    public LyricText load() {
        if (Logger.DEBUG) {
            Log.e("BaseLyricTask", "LyricDiskLoadTask loadLyricText :" + item.getTitle());
        }

        // A lyric path starting with NONE is treated as absent, and control falls through to the
        // candidate search.
        if (item.getLyricPath() != null && !item.getLyricPath().startsWith("NONE")) {
            return new FilePathLyricTask(item.getLyricPath()).load();
        }

        // LinkedHashSet keeps this order and drops equal candidates. With title Song and path
        // /m/Song.mp3, both lyric-directory entries are the same path, so that file is tried once.
        Set<LyricSource> sources = new LinkedHashSet<>();
        sources.add(new Id3LyricTask(item.getId(), item.getPath()));
        sources.add(new FilePathLyricTask(AudioFileUtil.lyricDir() + item.getTitle() + ".lrc"));
        String nameNoExt = PathUtils.getNameWithoutExtension(item.getPath());
        sources.add(new FilePathLyricTask(AudioFileUtil.lyricDir() + nameNoExt + ".lrc"));

        String dir = new File(item.getPath()).getParent() + "/";
        sources.add(new FilePathLyricTask(dir + item.getTitle() + ".lrc"));
        sources.add(new FilePathLyricTask(dir + nameNoExt + ".lrc"));

        sources.add(new MediaStoreLyricTask(nameNoExt));
        LyricText lrc = null;
        // 这个需要找到内容最丰富的 那个
        for (LyricSource source : sources) {
            LyricText result = source.load();
            if (!result.isEmpty()) {
                // 优先返回有歌词内容的
                lrc = result;
                break;
            }
            // Among empty results the one with the highest status is kept, and on a tie the
            // earlier source stays.
            if (lrc == null || lrc.getStatus() < result.getStatus()) {
                lrc = result;
            }
        }

        return lrc;
    }

    @Override
    public void run() {
        LyricText result = load();
        LyricLoader.getInstance().onLocalLoaded(item, result);
    }
}
