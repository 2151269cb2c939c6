/*
 * Contract for turning a LyricsSource into a LyricsResult.
 */
package app.lyrics;

import io.text.LyricsSource;

public interface LyricsLoader {
    LyricsResult load(LyricsSource r);
}
