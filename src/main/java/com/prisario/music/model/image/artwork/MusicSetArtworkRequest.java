/*
 * Holds a MusicSet for an artwork request and parcels it together with an apply-to-all choice. The
 * artwork path and the search keyword both come from the set. The apply-all option shows only when
 * the inherited applyAllVisible flag is on and the set id is -5, -4 or -8.
 */
package com.prisario.music.model.image.artwork;

import android.os.Parcel;

import com.prisario.music.entity.MusicSet;

/**
 * Artwork for an album, artist, genre, folder or playlist. Albums, artists and genres (ids -5,
 * -4, -8) offer to give the picture to every song of the set too.
 */
public class MusicSetArtworkRequest extends ArtworkRequest {
    private final MusicSet musicSet;
    /**
     * Starts false, is set by the caller after construction, and survives parcelling.
     */
    private boolean applyAll;

    MusicSetArtworkRequest(MusicSet musicSet, boolean handledLocally) {
        super(handledLocally);
        this.musicSet = musicSet;
    }

    /**
     * Reads in the exact order writeToParcel writes: superclass fields, then the set, then
     * applyAll as one byte. Any other order would mix the fields up.
     */
    private MusicSetArtworkRequest(Parcel in) {
        super(in);
        musicSet = in.readParcelable(MusicSet.class.getClassLoader());
        applyAll = in.readByte() != 0;
    }

    public MusicSet getMusicSet() {
        return musicSet;
    }

    public boolean isApplyAll() {
        return applyAll;
    }

    public void setApplyAll(boolean applyAll) {
        this.applyAll = applyAll;
    }

    public boolean hasApplyAllOption() {
        int id = musicSet.getId();
        return applyAllVisible && (id == -5 || id == -4 || id == -8);
    }

    @Override
    public String getArtworkPath() {
        return musicSet.getAlbumNetPath();
    }

    @Override
    public String getSearchKeyword() {
        // Only id -5 with a non-null artist gets the artist prefix, so artist "A" and name "B"
        // give "A B". Every other set searches by its name alone.
        return musicSet.getArtist() == null || musicSet.getId() != -5 ? musicSet.getName() : musicSet.getArtist() + " " + musicSet.getName();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(musicSet, flags);
        dest.writeByte((byte) (applyAll ? 1 : 0));
    }

    public static final Creator<MusicSetArtworkRequest> CREATOR = new Creator<MusicSetArtworkRequest>() {
        @Override
        public MusicSetArtworkRequest createFromParcel(Parcel in) {
            return new MusicSetArtworkRequest(in);
        }

        @Override
        public MusicSetArtworkRequest[] newArray(int size) {
            return new MusicSetArtworkRequest[size];
        }
    };
}
