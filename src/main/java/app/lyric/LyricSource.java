/*
 * Single-method contract for lyric sources, which LocalLyricTask tries in turn.
 */
package app.lyric;

import lyrics.LyricText;

public interface LyricSource {
    LyricText load();
}
