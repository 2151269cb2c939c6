/*
 * Wraps one Music for the artwork dialog. The current picture and the search text are both read
 * from that song. The parcel holds the base class's three flag bytes followed by the song, and the
 * private constructor used by CREATOR reads them back in the same order.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.text.TextUtils;

import com.prisario.music.entity.Music;

/**
 * Artwork for one song. Its picture in use is the one chosen for it (album_pic), else the one
 * embedded in the audio file.
 */
public class MusicArtworkRequest extends ArtworkRequest {
    private final Music music;

    /**
     * Package-private, so instances come from ArtworkRequest's factory methods.
     */
    MusicArtworkRequest(Music music, boolean handledLocally) {
        super(handledLocally);
        this.music = music;
    }

    private MusicArtworkRequest(Parcel in) {
        super(in);
        // The song is read after super(in) so the order matches writeToParcel: flags first, then
        // the music.
        music = in.readParcelable(Music.class.getClassLoader());
    }

    public Music getMusic() {
        return music;
    }

    @Override
    public String getArtworkPath() {
        return music.getAlbumPic();
    }

    @Override
    public String getSearchKeyword() {
        // With an album, the text is artist and album, for example "Artist Album". With an empty
        // album, it is the title alone.
        return TextUtils.isEmpty(music.getAlbum()) ? music.getTitle() : music.getArtist() + " " + music.getAlbum();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(music, flags);
    }

    public static final Creator<MusicArtworkRequest> CREATOR = new Creator<MusicArtworkRequest>() {
        @Override
        public MusicArtworkRequest createFromParcel(Parcel in) {
            return new MusicArtworkRequest(in);
        }

        @Override
        public MusicArtworkRequest[] newArray(int size) {
            return new MusicArtworkRequest[size];
        }
    };
}
