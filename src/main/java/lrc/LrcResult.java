package lrc;

/**
 * Outcome of a lyric search: code is the HTTP status (200 once the page was fetched, 0 when
 * nothing was asked) and lyric the text found, or null.
 */
public class LrcResult<T> {
    public int code;
    public T lyric;

    @Override
    public String toString() {
        return "LrcResult{code=" + code + ", lyric=" + lyric + '}';
    }
}
