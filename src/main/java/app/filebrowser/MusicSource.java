/*
 * Wraps a Music entry as operation data. It exposes the track's media-store audio URI, its file
 * path as the name, and its album artist as a subtitle.
 */
package app.filebrowser;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.prisario.music.entity.Music;

import task.OperationData;

public class MusicSource implements OperationData {
    private final Music music;

    public MusicSource(Music music) {
        this.music = music;
    }

    public String getSubtitle() {
        return music.getAlbumArtist();
    }

    @Override
    public Uri getUri(int option) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    public Music getMusic() {
        return music;
    }

    /** The file a delete removes, as task.OperationData asks. */
    public String getName() {
        return music.getPath();
    }
}
