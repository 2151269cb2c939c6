/*
 * Holds a track gain and an album gain, each beside a flag telling whether that value was found;
 * ReplayGainParser.readReplayGain fills it through the setters, so callers check hasTrackGain or
 * hasAlbumGain before using the matching gain.
 */
package app.replaygain;

public class ReplayGain {
    /**
     * Flags start false and gains start at 0, so a freshly built instance means neither gain was
     * found.
     */
    private boolean mHasTrackGain;
    private boolean mHasAlbumGain;
    private float mTrackGain;
    private float mAlbumGain;

    public ReplayGain() {
    }

    public float getAlbumGain() {
        return mAlbumGain;
    }

    public float getTrackGain() {
        return mTrackGain;
    }

    public boolean hasAlbumGain() {
        return mHasAlbumGain;
    }

    public boolean hasTrackGain() {
        return mHasTrackGain;
    }

    public void setAlbumGain(float albumGain) {
        mAlbumGain = albumGain;
    }

    public void setHasAlbumGain(boolean hasAlbumGain) {
        mHasAlbumGain = hasAlbumGain;
    }

    public void setHasTrackGain(boolean hasTrackGain) {
        mHasTrackGain = hasTrackGain;
    }

    public void setTrackGain(float trackGain) {
        mTrackGain = trackGain;
    }

    @Override
    public String toString() {
        return "ReplayGain{" +
                "mHasTrackGain=" + mHasTrackGain +
                ", mHasAlbumGain=" + mHasAlbumGain +
                ", mTrackGain=" + mTrackGain +
                ", mAlbumGain=" + mAlbumGain +
                '}';
    }
}
