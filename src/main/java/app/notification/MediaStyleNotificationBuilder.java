/*
 * Builds a system MediaStyle notification instead of custom RemoteViews. It has five actions, a
 * large icon taken from the album art or from a cached default bitmap, and a background color from
 * the inherited palette logic. It follows the same channel rule as the legacy builder and attaches
 * the media session token when a session exists.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.core.app.NotificationCompat;

import app.widget.MediaSessionManager;

import artwork.AlbumArt;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DeviceQuirks;

import java.lang.ref.SoftReference;

public class MediaStyleNotificationBuilder extends ColorNotificationBuilder {
    /**
     * Holds the last decoded fallback icon through a soft reference, so it can be reused across
     * rebuilds but released under memory pressure.
     */
    private SoftReference<Bitmap> cachedIcon;

    public MediaStyleNotificationBuilder(Context context, boolean bool) {
        super(context, bool);
    }

    @Override
    public Notification buildNotification(PlaybackInfo playbackInfo) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.notificationManager.getNotificationChannel("audio_play_channel") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("audio_play_channel", "AudioPlayerNotification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                this.notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            builder.setDefaults(0);
        }
        AlbumArt imageBitmap = playbackInfo.getImageBitmap(1);
        builder.setContentTitle(playbackInfo.getTitle());
        // The content text joins artist and album with a hyphen, e.g. "Artist-Album".
        builder.setContentText(playbackInfo.getArtist() + "-" + playbackInfo.getAlbum());
        builder.setLargeIcon(imageBitmap.hasBitmap() ? imageBitmap.getBitmap() : getCachedBitmap(playbackInfo.getDefaultArt(1, false)));
        // Actions are indexed in the order they are added: favorite 0, previous 1, play/pause 2,
        // next 3, stop 4. setShowActionsInCompactView below depends on this order.
        if (playbackInfo.isFavorite()) {
            builder.addAction(R.drawable.notify_favorite_new, "FAVORITE", playbackInfo.getFavoriteIntent(this.context));
        } else {
            builder.addAction(R.drawable.notify_unfavorite_new, "UNFAVORITE", playbackInfo.getFavoriteIntent(this.context));
        }
        builder.addAction(R.drawable.notify_previous_new, "PREVIOUS", playbackInfo.getPreviousIntent(this.context));
        if (playbackInfo.isPlaying()) {
            builder.addAction(R.drawable.notify_pause_new, "PAUSE", playbackInfo.getPlayPauseIntent(this.context));
        } else {
            builder.addAction(R.drawable.notify_play_new, "PLAY", playbackInfo.getPlayPauseIntent(this.context));
        }
        builder.addAction(R.drawable.notify_next_new, "NEXT", playbackInfo.getNextIntent(this.context));
        builder.addAction(R.drawable.notify_close_new, "STOP", playbackInfo.getStopIntent(this.context));
        builder.setContentIntent(playbackInfo.getContentIntent(this.context));
        builder.setSmallIcon(playbackInfo.getLogoResId());
        // The notification is ongoing only while playing, so it can be dismissed when paused.
        builder.setOngoing(playbackInfo.isPlaying());
        builder.setTicker(playbackInfo.getTitle());
        builder.setPriority(2);
        builder.setChannelId("audio_play_channel");
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setNumber(0);
        // Colorization is skipped only on SDK P when DeviceQuirks.hasMediaStyleBug() is true.
        // Everywhere else createStyle runs on the expanded art to get the color.
        if ((!DeviceQuirks.hasMediaStyleBug() || Build.VERSION.SDK_INT != Build.VERSION_CODES.P)) {
            builder.setColor(createStyle(imageBitmap).backgroundColor);
            builder.setColorized(true);
        }
        builder.setCategory("service");
        builder.setVisibility(1);
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
        mediaStyle.setShowCancelButton(true);
        mediaStyle.setCancelButtonIntent(playbackInfo.getStopIntent(this.context));
        // Indices 1, 2 and 3 keep previous, play/pause and next in the collapsed view; reordering
        // the addAction calls above changes which buttons appear there.
        mediaStyle.setShowActionsInCompactView(1, 2, 3);
        MediaSessionCompat session = MediaSessionManager.getInstance().getSession();
        // Without a session, mediaStyle.setMediaSession is never called.
        if (session != null) {
            mediaStyle.setMediaSession(session.getSessionToken());
        }
        // setBuilder attaches the style to the builder, and build on the style returns the
        // finished notification.
        mediaStyle.setBuilder(builder);
        return mediaStyle.build();
    }

    /**
     * Returns the cached bitmap whenever it is still reachable and not recycled, whatever resId is
     * passed. So only the first resId requested after the cache empties is actually decoded.
     */
    public Bitmap getCachedBitmap(int resId) {
        SoftReference<Bitmap> cachedIcon = this.cachedIcon;
        if (cachedIcon != null) {
            Bitmap cached = cachedIcon.get();
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Drawable drawable = this.context.getResources().getDrawable(resId);
        Bitmap bitmap;
        // A BitmapDrawable already holds a bitmap; any other drawable type falls back to decoding
        // the resource directly.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
        }
        this.cachedIcon = new SoftReference<>(bitmap);
        return bitmap;
    }
}
