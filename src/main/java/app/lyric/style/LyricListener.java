/*
 * Declares one callback that receives a lyrics.LyricText when the lyric changes.
 */
package app.lyric.style;

import lyrics.LyricText;

public interface LyricListener {

    void onLyricChanged(LyricText lyric);

}
