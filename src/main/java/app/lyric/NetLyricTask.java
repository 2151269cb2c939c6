/*
 * Fetches lyrics from the network for one PlaybackItem and reports them through
 * LyricLoader.onNetLoaded. load checks the stored lrc value, tries the search helper, and falls
 * back to scraping a Google search page. A good result is saved as an .lrc file; certain failures
 * store a NONE marker instead.
 */
package app.lyric;

import android.text.TextUtils;
import android.util.Log;

import util.Logger;
import util.PathUtils;
import util.IoUtils;

import java.io.File;
import java.net.URLEncoder;

import playback.PlaybackItem;
import playback.LyricResults;
import app.database.MusicDatabase;
import app.dialog.LrcSearchHelper;
import app.ui.util.AudioFileUtil;
import lrc.LrcResult;
import lyrics.LyricText;

public class NetLyricTask extends LyricTask implements Runnable {
    private final PlaybackItem item;

    public NetLyricTask(PlaybackItem item) {
        this.item = item;
    }

    public static LrcResult<String> searchGoogle(String title, String artist) {
        LrcResult<String> result = new LrcResult<>();
        try {
            // The query is the word lyrics followed by the encoded title and artist, separated by
            // spaces.
            String url = "https://www.google.com/search?q=lyrics " +
                    URLEncoder.encode(title, "UTF-8") + " " +
                    URLEncoder.encode(artist, "UTF-8");

            if (Logger.DEBUG) {
                Log.e("BaseLyricTask", "loadFromGoogle :" + url);
            }
            // jsoup fetch with a 20000 ms timeout; code 200 records that the page was fetched even
            // when no lyrics are found.
            org.jsoup.nodes.Document doc = org.jsoup.Jsoup.connect(url).timeout(20000).get();
            result.code = 200;
            org.jsoup.select.Elements elements = doc.getElementsByAttributeValue("jsname","YS01Ge");
            // Only more than five matching elements count as lyrics, and their texts are joined
            // one per line.
            if (elements.size() > 5) {
                StringBuilder lines = new StringBuilder();
                for (int i = 0,size = elements.size(); i < size; i++) {
                    lines.append(elements.get(i).text());
                    if (i < size - 1) {
                        lines.append("\n");
                    }
                }
                result.lyric = lines.toString();
            }
        } catch (Exception e) {
            Logger.error("BaseLyricTask", e);
        }
        return result;
    }

    @Override
    public LyricText load() {
        if (Logger.DEBUG) {
            Log.e("BaseLyricTask", "LyricNetLoadTask loadLyricText :" + item.getTitle());
        }

        final String lrc = MusicDatabase.getInstance().getLrc(item.getId());
        // The item decides from the stored lrc value whether a network attempt is allowed; if not,
        // status 3 is returned.
        if (!item.shouldLoadFromNet(lrc)) {
            return LyricResults.fromStatus(3);
        }

        LrcResult<String> result = LrcSearchHelper.createLrcResult(item.getTitle(), item.getArtist(), 5000L);

        if (Logger.DEBUG) {
            Log.e("BaseLyricTask", "loadFromNetCloud :" + result);
        }

        if (TextUtils.isEmpty(result.lyric)) {
            result = searchGoogle(item.getTitle(), item.getArtist());
            if (Logger.DEBUG) {
                Log.e("BaseLyricTask", "loadFromGoogle :" + result);
            }
        }

        LyricText text = LyricResults.fromResult(result);

        if (text.getStatus() == 0 || text.getStatus() == 5) {
            // Saved to the same lyric-directory file-name path that LocalLyricTask checks, so
            // later local loads find it.
            final String path = AudioFileUtil.lyricDir() +
                    PathUtils.getNameWithoutExtension(item.getPath()) + ".lrc";
            PathUtils.prepareFile(path, true);
            IoUtils.write(result.lyric, new File(path), false);
        } else {
            // For result codes 200 or -3 without usable lyrics, the stored lrc becomes NONE
            // followed by the current time.
            if (result.code == 200 || result.code == -3) {
                MusicDatabase.getInstance().updateLrc(item.getId(), "NONE" + System.currentTimeMillis());
            }
        }
        return text;
    }

    @Override
    public void run() {
        LyricText result = load();
        LyricLoader.getInstance().onNetLoaded(item, result);
    }
}
