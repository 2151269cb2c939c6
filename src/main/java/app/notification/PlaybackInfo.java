/*
 * Supplies everything a notification builder shows: track text, playing and favorite state, album
 * art, and a PendingIntent for each button. The shown callers pass 1 for expanded art and 0 for
 * compact art.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;

import artwork.AlbumArt;

public interface PlaybackInfo {
    boolean isDeskLrcVisible();

    int getDefaultArt(int size, boolean isDarker);

    PendingIntent getContentIntent(Context context);

    int getLogoResId();

    PendingIntent getDeskLrcLockIntent(Context context);

    String getAlbum();

    String getArtist();

    PendingIntent getFavoriteIntent(Context context);

    AlbumArt getImageBitmap(int hint);

    PendingIntent getNextIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    PendingIntent getStopIntent(Context context);

    String getTitle();

    boolean isFavorite();

    boolean isPlaying();
}
