package playback;

import android.text.TextUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.lyrics.LrcParser;
import app.lyrics.LyricsResult;
import io.text.ByteArrayTextSource;
import io.text.FileTextSource;
import io.text.LyricsSource;
import lrc.LrcResult;
import lyrics.LyricText;

/**
 * Builds the LyricText that lyric tasks return. Its mode is the status: 0 timed lines, 5 plain
 * text, 1 no audio path, 2 no lyric file, 3 nothing found or unreadable, 4 a file without text.
 */
public class LyricResults {

    private LyricResults() {
    }

    public static LyricText fromStatus(int status) {
        LyricText text = new LyricText(null);
        text.addLines(status, null);
        return text;
    }

    public static LyricText fromSource(LyricsSource source) {
        LyricsResult result = new LrcParser().load(source);
        LyricText text = new LyricText(source);
        text.addLines(result.getCode(), result.getLines());
        return text;
    }

    public static LyricText fromPath(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return fromStatus(2);
        }
        return fromSource(new FileTextSource(path));
    }

    /**
     * Reads an ID3 USLT/SYLT frame body: encoding byte, three language bytes and a content
     * descriptor ended by a zero (two zero bytes in UTF-16), then the lyric text.
     */
    public static LyricText parse(byte[] body, String charset) {
        boolean wide = body[0] == 1 || body[0] == 2;
        int i = 4;
        while (i < body.length && (body[i] != 0 || wide && (i + 1 >= body.length || body[i + 1] != 0))) {
            i += wide ? 2 : 1;
        }
        i += wide ? 2 : 1;
        if (i >= body.length) {
            return fromStatus(4);
        }
        return fromSource(new ByteArrayTextSource(Arrays.copyOfRange(body, i, body.length), charset));
    }

    public static LyricText fromResult(LrcResult<String> result) {
        if (TextUtils.isEmpty(result.lyric)) {
            return fromStatus(3);
        }
        return fromSource(new ByteArrayTextSource(result.lyric.getBytes(StandardCharsets.UTF_8), "UTF-8"));
    }
}
