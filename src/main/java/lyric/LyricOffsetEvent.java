package lyric;

import com.prisario.music.entity.Music;

/**
 * Sent through AudioController when a track's lyric offset changed; the lyric views showing that
 * track take the new offset.
 */
public class LyricOffsetEvent {
    private final Music music;

    public LyricOffsetEvent(Music music) {
        this.music = music;
    }

    public Music getMusic() {
        return music;
    }
}
