package notify;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * The content of a playback notification: the item and its texts, the artwork, the play state and
 * the intents of its buttons.
 */
public interface NotifyMusicBinder {
    String getAlbum();

    String getArtist();

    PendingIntent getFavoriteIntent(Context context);

    Bitmap getImageBitmap(int width);

    int getImageDefaultResource(int width);

    MediaItem getMediaItem();

    PendingIntent getMusicPlayIntent(Context context);

    PendingIntent getNextIntent(Context context);

    PendingIntent getPlayPauseIntent(Context context);

    PendingIntent getPreviousIntent(Context context);

    int getSmallIconRes();

    PendingIntent getStopIntent(Context context);

    String getTitle();

    PendingIntent getVideoPlayIntent(Context context);

    boolean isFavorite();

    boolean isPlaying();

    void setMediaItem(MediaItem mediaItem);

    void setPlaying(boolean playing);
}
