package playback;

import android.text.TextUtils;

import com.prisario.music.entity.Music;

/**
 * The track whose lyrics are looked up; equal for the same id and path, so it keys the lyric
 * cache. Music keeps the lyric path in its lyrics field, or a NONE marker after a search that
 * found nothing.
 */
public class PlaybackItem {
    private final int id;
    private final String path;
    private final String title;
    private final String artist;
    private final String lyricPath;

    public PlaybackItem(Music music) {
        this.id = music.getId();
        this.path = music.getPath();
        this.title = music.getTitle();
        this.artist = music.getArtist();
        this.lyricPath = music.getLyrics();
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getLyricPath() {
        return lyricPath;
    }

    /**
     * A stored NONE marker means the network was searched before without result.
     */
    public boolean shouldLoadFromNet(String lrc) {
        return TextUtils.isEmpty(lrc) || !lrc.startsWith("NONE");
    }

    public boolean isNetEnabled() {
        return shouldLoadFromNet(lyricPath);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackItem)) return false;
        PlaybackItem that = (PlaybackItem) o;
        return id == that.id && TextUtils.equals(path, that.path);
    }

    @Override
    public int hashCode() {
        return 31 * id + (path == null ? 0 : path.hashCode());
    }
}
