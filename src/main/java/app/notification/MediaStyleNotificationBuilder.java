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

import androidx.core.app.o_2;

import app.widget.MediaSessionManager;

import artwork.AlbumArt;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DeviceQuirks;

import java.lang.ref.SoftReference;

/**
 * Uses action buttons and a media style instead of custom layouts. Colors still come from the
 * palette logic it inherits.
 */
public class MediaStyleNotificationBuilder extends ColorNotificationBuilder {
    /**
     * Held softly so the default art can be reclaimed under memory pressure and reloaded on
     * demand.
     */
    private SoftReference<Bitmap> cachedIcon;

    public MediaStyleNotificationBuilder(Context context, boolean bool) {
        super(context, bool);
    }

    @Override
    public Notification buildNotification(PlaybackInfo playbackInfo) {
        o_2.c_2 builder = new o_2.c_2(this.context, this.context.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.notificationManager.getNotificationChannel("audio_play_channel") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("audio_play_channel", "AudioPlayerNotification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                this.notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            builder.p(0);
        }
        AlbumArt imageBitmap = playbackInfo.getImageBitmap(1);
        builder.m(playbackInfo.getTitle());
        // The subtitle is "artist-album"; a null part prints as "null".
        builder.l(playbackInfo.getArtist() + "-" + playbackInfo.getAlbum());
        builder.r(imageBitmap.hasBitmap() ? imageBitmap.getBitmap() : getCachedBitmap(playbackInfo.getDefaultArt(1, false)));
        // Both branches use the same intent; only the icon and label reflect the current state.
        if (playbackInfo.isFavorite()) {
            builder.a(R.drawable.notify_favorite_new, "FAVORITE", playbackInfo.getFavoriteIntent(this.context));
        } else {
            builder.a(R.drawable.notify_unfavorite_new, "UNFAVORITE", playbackInfo.getFavoriteIntent(this.context));
        }
        // Actions are added in a fixed order: favorite 0, previous 1, play/pause 2, next 3, stop
        // 4.
        builder.a(R.drawable.notify_previous_new, "PREVIOUS", playbackInfo.getPreviousIntent(this.context));
        if (playbackInfo.isPlaying()) {
            builder.a(R.drawable.notify_pause_new, "PAUSE", playbackInfo.getPlayPauseIntent(this.context));
        } else {
            builder.a(R.drawable.notify_play_new, "PLAY", playbackInfo.getPlayPauseIntent(this.context));
        }
        builder.a(R.drawable.notify_next_new, "NEXT", playbackInfo.getNextIntent(this.context));
        builder.a(R.drawable.notify_close_new, "STOP", playbackInfo.getStopIntent(this.context));
        builder.k(playbackInfo.getContentIntent(this.context));
        builder.x(playbackInfo.getLogoResId());
        builder.t(playbackInfo.isPlaying());
        builder.A(playbackInfo.getTitle());
        builder.v(2);
        builder.h("audio_play_channel");
        builder.C(System.currentTimeMillis());
        builder.w(false);
        builder.u(false);
        builder.s(0);
        // The background color is skipped only on API 28 devices with the media-style quirk.
        if ((!DeviceQuirks.hasMediaStyleBug() || Build.VERSION.SDK_INT != Build.VERSION_CODES.P)) {
            builder.i(createStyle(imageBitmap).backgroundColor);
            builder.j(true);
        }
        builder.g("service");
        builder.B(1);
        q0.a_2 mediaStyle = new q0.a_2();
        mediaStyle.m(true);
        mediaStyle.j(playbackInfo.getStopIntent(this.context));
        // Indices 1, 2 and 3 line up with previous, play/pause and next in the action order above.
        mediaStyle.l(1, 2, 3);
        MediaSessionCompat session = MediaSessionManager.getInstance().getSession();
        // Without a session, mediaStyle.k is never called.
        if (session != null) {
            mediaStyle.k(session.b());
        }
        mediaStyle.h(builder);
        return mediaStyle.c();
    }

    /**
     * The cache holds one bitmap whatever the resId: while it lasts, every resId returns the first
     * bitmap loaded. A cleared or recycled bitmap triggers a reload.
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
        // A BitmapDrawable's own bitmap is reused. Other drawables are decoded, which gives null
        // for non-bitmap resources such as vectors, and a null cache entry is reloaded on the next
        // call.
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = BitmapFactory.decodeResource(this.context.getResources(), resId);
        }
        this.cachedIcon = new SoftReference<>(bitmap);
        return bitmap;
    }
}
