package app.lyric.style;

import lyrics.Lyric;

/**
 * Notified with the new Lyric when the lyrics change.
 */
public interface LyricListener {

    void onLyricChanged(Lyric lyric);

}
