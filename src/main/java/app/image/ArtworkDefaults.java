package app.image;

import androidx.core.graphics.ColorUtils;

import audio.mediaplayer.ipod.musicplayer.R;

/**
 * The pictures shown while a cover loads or when there is none: by music-set id (-1 favorites,
 * -6 folders, other sets), for folders by name, and for songs.
 */
public class ArtworkDefaults {

    private ArtworkDefaults() {
    }

    public static int getDefault(int setId) {
        if (setId == -1) return R.drawable.ic_favorite_default;
        if (setId == -6) return R.drawable.folder_empty_image;
        return R.drawable.default_cover;
    }

    public static int getDefault(String folderName) {
        return R.drawable.folder_empty_image;
    }

    public static int getDefaultForId(int setId) {
        return getDefault(setId);
    }

    public static int getSetArtwork(int setId) {
        return getDefault(setId);
    }

    public static int getDefaultCover(int setId) {
        return getDefault(setId);
    }

    public static int getDefaultForPath(String folderName) {
        return getDefault(folderName);
    }

    public static int getFolderArtwork(String folderName) {
        return getDefault(folderName);
    }

    public static int getFolderArt(String folderPath) {
        return getDefault(folderPath);
    }

    public static int getTintedFolderArt(String folderPath) {
        return getDefault(folderPath);
    }

    /** A song's default picture. */
    public static int getDefaultArtwork() {
        return R.drawable.vector_default_music;
    }

    public static int getDefaultArt() {
        return getDefaultArtwork();
    }

    public static int getDefaultArtworkResId() {
        return getDefaultArtwork();
    }

    public static int getDefaultResId() {
        return getDefaultArtwork();
    }

    /** A folder's picture for a directory, else a song's. */
    public static int getDefaultIcon(boolean directory) {
        return directory ? R.drawable.folder_empty_image : getDefaultArtwork();
    }

    public static int getDefaultArtwork(boolean directory) {
        return getDefaultIcon(directory);
    }

    /** The song picture drawn for light or dark backgrounds: the white one for a light color. */
    public static int getColoredDefault(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5 ? R.drawable.widget_default_album_small_w : getDefaultArtwork();
    }
}
