package com.prisario.music.model.image.artwork;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

/**
 * What the artwork dialog picks a picture for: a song or a music set. Requests from menus are
 * applied by the dialog itself (handled locally); requests from the tag editors only announce the
 * chosen path, which the editor saves with its other changes.
 */
public abstract class ArtworkRequest implements Parcelable {
    protected final boolean handledLocally;
    protected boolean applyAllVisible = true;
    protected boolean closeOnSelect = true;

    protected ArtworkRequest(boolean handledLocally) {
        this.handledLocally = handledLocally;
    }

    protected ArtworkRequest(Parcel in) {
        handledLocally = in.readByte() != 0;
        applyAllVisible = in.readByte() != 0;
        closeOnSelect = in.readByte() != 0;
    }

    public static ArtworkRequest create(Music music) {
        return new MusicArtworkRequest(music, true);
    }

    public static ArtworkRequest create(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet, true);
    }

    public static ArtworkRequest fromMusicSet(MusicSet musicSet) {
        return create(musicSet);
    }

    public static ArtworkRequest createForMusic(Music music) {
        return new MusicArtworkRequest(music, false);
    }

    public static ArtworkRequest createForSet(MusicSet musicSet) {
        return new MusicSetArtworkRequest(musicSet, false);
    }

    public boolean isHandledLocally() {
        return handledLocally;
    }

    public void setApplyAllVisible(boolean visible) {
        this.applyAllVisible = visible;
    }

    public void setCloseOnSelect(boolean closeOnSelect) {
        this.closeOnSelect = closeOnSelect;
    }

    public boolean isMusicRequest() {
        return this instanceof MusicArtworkRequest;
    }

    public boolean isMusicSetRequest() {
        return this instanceof MusicSetArtworkRequest;
    }

    public boolean isMusic() {
        return isMusicRequest();
    }

    public boolean isMusicSet() {
        return isMusicSetRequest();
    }

    /** The picture in use now, or null. */
    public abstract String getArtworkPath();

    /** What a web image search for this artwork starts with. */
    public abstract String getSearchKeyword();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (handledLocally ? 1 : 0));
        dest.writeByte((byte) (applyAllVisible ? 1 : 0));
        dest.writeByte((byte) (closeOnSelect ? 1 : 0));
    }
}
