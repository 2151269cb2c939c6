package app.lyric;

/**
 * Base of the lyric lookups that LocalLyricTask tries in turn and LyricLoader runs.
 */
public abstract class LyricTask implements LyricSource {
}
