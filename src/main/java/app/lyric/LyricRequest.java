package app.lyric;

import playback.PlaybackListener;

/**
 * One listener waiting in LyricLoader for an item, with the flags it asked for. Equal when both
 * the flags and the listener are the same.
 */
public class LyricRequest {
    private final int flags;
    private final PlaybackListener listener;

    public LyricRequest(int flags, PlaybackListener listener) {
        this.flags = flags;
        this.listener = listener;
    }

    public int getFlags() {
        return flags;
    }

    public PlaybackListener getListener() {
        return listener;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LyricRequest)) return false;
        LyricRequest that = (LyricRequest) o;
        return flags == that.flags && listener == that.listener;
    }

    @Override
    public int hashCode() {
        return 31 * flags + System.identityHashCode(listener);
    }
}
