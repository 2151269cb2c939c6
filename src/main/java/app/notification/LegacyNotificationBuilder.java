/*
 * Builds the playback notification from two RemoteViews layouts, a compact one and an expanded
 * one, filled from a PlaybackInfo. buildNotification makes sure the channel exists on Oreo and
 * later, then calls buildCompactView and buildExpandedView. Each view asks createStyle for a
 * background color and text scheme, picks a layout from that scheme, wires the button
 * PendingIntents and then tints the text and icons. Subclasses change the colors by overriding
 * createStyle, which each view calls on its own with its own art hint.
 */
package app.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import artwork.AlbumArt;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DeviceQuirks;
import util.DeviceUtils;

public class LegacyNotificationBuilder extends NotificationBuilder {
    public LegacyNotificationBuilder(Context context, boolean bool) {
        super(context, bool);
    }

    @SuppressLint("NewApi")
    @Override
    public Notification buildNotification(PlaybackInfo playbackInfo) {
        // The channel id given here is the package name; on Oreo and later it is replaced by
        // audio_play_channel below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, this.context.getPackageName());
        if (DeviceUtils.isOreoOrLater()) {
            // The channel is created only when absent, so every rebuild reuses it with low
            // importance, public lockscreen visibility and no badge.
            if (this.notificationManager.getNotificationChannel("audio_play_channel") == null) {
                NotificationChannel notificationChannel = new NotificationChannel("audio_play_channel", "AudioPlayerNotification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setShowBadge(false);
                this.notificationManager.createNotificationChannel(notificationChannel);
            }
            builder.setChannelId("audio_play_channel");
        } else {
            // Before Oreo there is no channel; clearing the defaults keeps the builder from adding
            // default sound, vibration or lights.
            builder.setDefaults(0);
        }
        // Each view calls createStyle separately, so the palette work runs once per view on every
        // build.
        builder.setCustomContentView(buildCompactView(playbackInfo));
        builder.setCustomBigContentView(buildExpandedView(playbackInfo));
        builder.setContentIntent(playbackInfo.getContentIntent(this.context));
        builder.setSmallIcon(playbackInfo.getLogoResId());
        // The notification is ongoing only while playing, so a paused notification can be swiped
        // away.
        builder.setOngoing(playbackInfo.isPlaying());
        builder.setTicker(playbackInfo.getTitle());
        builder.setPriority(2);
        builder.setWhen(System.currentTimeMillis());
        builder.setShowWhen(false);
        builder.setOnlyAlertOnce(false);
        builder.setCategory("service");
        builder.setNumber(0);
        builder.setVisibility(1);
        return builder.build();
    }

    protected RemoteViews buildExpandedView(PlaybackInfo playbackInfo) {
        // Hint 1 selects the expanded art; the compact view uses 0, and the same hint goes to
        // getDefaultArt for the fallback drawable.
        AlbumArt imageBitmap = playbackInfo.getImageBitmap(1);
        NotificationColors createStyle = createStyle(imageBitmap);
        // isDarkTheme true selects the non-night layout only when custom layouts are supported.
        // Otherwise the night layout is used even for a light background, while the tints below
        // still follow isDarkTheme.
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), (DeviceUtils.isCustomLayoutSupported() && createStyle.isDarkTheme) ? R.layout.notify_layout_v18_large : R.layout.notify_layout_v18_large_night);
        // Each button gets a fresh PendingIntent from playbackInfo; the exit button is wired to
        // the stop intent.
        remoteViews.setOnClickPendingIntent(R.id.notify_previous, playbackInfo.getPreviousIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_play_pause, playbackInfo.getPlayPauseIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_next, playbackInfo.getNextIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_exit, playbackInfo.getStopIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_favorite, playbackInfo.getFavoriteIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_desk_lrc, playbackInfo.getDeskLrcLockIntent(this.context));
        // Without a bitmap the image view shows the packaged default art instead.
        if (imageBitmap.hasBitmap()) {
            remoteViews.setImageViewBitmap(R.id.notify_image, imageBitmap.getBitmap());
        } else {
            remoteViews.setImageViewResource(R.id.notify_image, playbackInfo.getDefaultArt(1, false));
        }
        remoteViews.setImageViewResource(R.id.notify_play_pause, playbackInfo.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        remoteViews.setImageViewResource(R.id.notify_favorite, playbackInfo.isFavorite() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new);
        // GONE removes the desk-lyrics button from the layout entirely, so it takes no space when
        // not visible.
        remoteViews.setViewVisibility(R.id.notify_desk_lrc, playbackInfo.isDeskLrcVisible() ? View.VISIBLE : View.GONE);
        remoteViews.setTextViewText(R.id.notify_text, playbackInfo.getTitle());
        remoteViews.setTextViewText(R.id.notify_msg, playbackInfo.getArtist());
        remoteViews.setTextViewText(R.id.notify_extra, playbackInfo.getAlbum());
        // setInt calls the named View method by reflection when the notification is rendered, so
        // the name must match a method that takes an int.
        remoteViews.setInt(R.id.notify_background, "setBackgroundColor", createStyle.backgroundColor);
        // i becomes the favorite button's tint: the primary text color of the chosen scheme, or a
        // fixed highlight color when the track is a favorite.
        int i;
        // isDarkTheme true goes with a light background, so text, divider lines and icon tints use
        // black-based colors; the else branch uses white-based ones.
        if (createStyle.isDarkTheme) {
            i = 0xde000000;
            remoteViews.setTextColor(R.id.notify_text, 0xde000000);
            remoteViews.setTextColor(R.id.notify_msg, 0x8a000000);
            remoteViews.setTextColor(R.id.notify_extra, 0x8a000000);
            remoteViews.setInt(R.id.notify_line_0, "setBackgroundColor", 0x1a000000);
            remoteViews.setInt(R.id.notify_line_1, "setBackgroundColor", 0x1a000000);
            remoteViews.setInt(R.id.notify_line_2, "setBackgroundColor", 0x1a000000);
            remoteViews.setInt(R.id.notify_line_3, "setBackgroundColor", 0x1a000000);
            remoteViews.setInt(R.id.notify_previous, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_play_pause, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_desk_lrc, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_next, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_exit, "setColorFilter", 0xde000000);
            if (playbackInfo.isFavorite()) {
                i = 0xfff82709;
            }
        } else {
            // As an ARGB int, -1 is 0xffffffff, opaque white.
            i = -1;
            remoteViews.setTextColor(R.id.notify_text, -1);
            remoteViews.setTextColor(R.id.notify_msg, 0xb3ffffff);
            remoteViews.setTextColor(R.id.notify_extra, 0xb3ffffff);
            remoteViews.setInt(R.id.notify_line_0, "setBackgroundColor", 0x1affffff);
            remoteViews.setInt(R.id.notify_line_1, "setBackgroundColor", 0x1affffff);
            remoteViews.setInt(R.id.notify_line_2, "setBackgroundColor", 0x1affffff);
            remoteViews.setInt(R.id.notify_line_3, "setBackgroundColor", 0x1affffff);
            remoteViews.setInt(R.id.notify_previous, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_play_pause, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_next, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_exit, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_desk_lrc, "setColorFilter", -1);
            if (playbackInfo.isFavorite()) {
                i = 0xfff82709;
            }
        }
        // This is applied after both branches, so the favorite highlight overrides the scheme
        // color in either theme.
        remoteViews.setInt(R.id.notify_favorite, "setColorFilter", i);
        return remoteViews;
    }

    protected RemoteViews buildCompactView(PlaybackInfo playbackInfo) {
        // Same flow as buildExpandedView, with hint 0 and a smaller layout that has no album line
        // or divider lines.
        AlbumArt imageBitmap = playbackInfo.getImageBitmap(0);
        NotificationColors createStyle = createStyle(imageBitmap);
        RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), (DeviceUtils.isCustomLayoutSupported() && createStyle.isDarkTheme) ? R.layout.notify_layout_v18_samll : R.layout.notify_layout_v18_samll_night);
        remoteViews.setOnClickPendingIntent(R.id.notify_previous, playbackInfo.getPreviousIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_play_pause, playbackInfo.getPlayPauseIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_next, playbackInfo.getNextIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_exit, playbackInfo.getStopIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_favorite, playbackInfo.getFavoriteIntent(this.context));
        remoteViews.setOnClickPendingIntent(R.id.notify_desk_lrc, playbackInfo.getDeskLrcLockIntent(this.context));
        if (imageBitmap.hasBitmap()) {
            remoteViews.setImageViewBitmap(R.id.notify_image, imageBitmap.getBitmap());
        } else {
            remoteViews.setImageViewResource(R.id.notify_image, playbackInfo.getDefaultArt(0, false));
        }
        remoteViews.setImageViewResource(R.id.notify_play_pause, playbackInfo.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        remoteViews.setImageViewResource(R.id.notify_favorite, playbackInfo.isFavorite() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new);
        remoteViews.setViewVisibility(R.id.notify_desk_lrc, playbackInfo.isDeskLrcVisible() ? View.VISIBLE : View.GONE);
        remoteViews.setTextViewText(R.id.notify_text, playbackInfo.getTitle());
        // The artist is wrapped in parentheses, e.g. "Artist" becomes "(Artist)"; string
        // concatenation turns a null artist into "(null)".
        remoteViews.setTextViewText(R.id.notify_msg, "(" + playbackInfo.getArtist() + ")");
        // Only the target view depends on SDK 21 and DeviceQuirks.hasNotificationColorBug(); the
        // color is the same createStyle value either way.
        remoteViews.setInt((Build.VERSION.SDK_INT == 21 && DeviceQuirks.hasNotificationColorBug()) ? R.id.notify_content : R.id.notify_background, "setBackgroundColor", createStyle.backgroundColor);
        int i;
        // The compact view sets no album text or divider colors; otherwise the tint rules match
        // buildExpandedView.
        if (createStyle.isDarkTheme) {
            i = 0xde000000;
            remoteViews.setTextColor(R.id.notify_text, 0xde000000);
            remoteViews.setTextColor(R.id.notify_msg, 0x8a000000);
            remoteViews.setInt(R.id.notify_previous, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_desk_lrc, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_play_pause, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_next, "setColorFilter", 0xde000000);
            remoteViews.setInt(R.id.notify_exit, "setColorFilter", 0xde000000);
            if (playbackInfo.isFavorite()) {
                i = 0xfff82709;
            }
        } else {
            i = -1;
            remoteViews.setTextColor(R.id.notify_text, -1);
            remoteViews.setTextColor(R.id.notify_msg, 0xb3ffffff);
            remoteViews.setInt(R.id.notify_previous, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_play_pause, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_desk_lrc, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_next, "setColorFilter", -1);
            remoteViews.setInt(R.id.notify_exit, "setColorFilter", -1);
            if (playbackInfo.isFavorite()) {
                i = 0xfff82709;
            }
        }
        remoteViews.setInt(R.id.notify_favorite, "setColorFilter", i);
        return remoteViews;
    }
}
