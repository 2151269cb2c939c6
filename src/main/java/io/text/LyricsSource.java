package io.text;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Where lyric text is read from; each open gives a new reader that the caller closes.
 */
public interface LyricsSource {
    BufferedReader open() throws IOException;
}
