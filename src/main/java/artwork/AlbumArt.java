package artwork;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

/**
 * A loaded cover for the notification and the widgets: the bitmap with its palette, whose
 * dominant color tints them. The empty art has neither.
 */
public class AlbumArt {
    private static final AlbumArt EMPTY = new AlbumArt(null, null);
    private static volatile AlbumArt current = EMPTY;

    private final Bitmap bitmap;
    private final Palette palette;

    private AlbumArt(Bitmap bitmap, Palette palette) {
        this.bitmap = bitmap;
        this.palette = palette;
    }

    /** Builds the art of a decoded cover, which also becomes the current one. */
    public static AlbumArt from(Bitmap bitmap) {
        AlbumArt art = new AlbumArt(bitmap, Palette.from(bitmap).generate());
        current = art;
        return art;
    }

    public static AlbumArt createEmpty() {
        return EMPTY;
    }

    public static AlbumArt empty() {
        return EMPTY;
    }

    /** The art decoded last, for showing before a new load finishes. */
    public static AlbumArt getCurrent() {
        return current;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasBitmap() {
        return bitmap != null && !bitmap.isRecycled();
    }

    public Palette getPalette() {
        return palette;
    }

    public boolean hasColor() {
        return palette != null && palette.getDominantSwatch() != null;
    }

    public int getColor() {
        return palette == null ? 0 : palette.getDominantColor(0);
    }
}
