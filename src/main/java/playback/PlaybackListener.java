package playback;

import android.content.Context;

import lyrics.LyricText;

/**
 * Receives the lyrics that LyricLoader finds for a PlaybackItem. Requests of a listener bound to
 * an activity being destroyed are dropped.
 */
public interface PlaybackListener {
    boolean isBoundTo(Context context);

    boolean shouldLoad(PlaybackItem item);

    void onLyricLoading(PlaybackItem item);

    void onLyricLoaded(PlaybackItem item, LyricText text);
}
