/*
 * Runs as a started service that keeps a foreground media notification for the current
 * AudioController item and turns notification intents into controller calls. Callers go through
 * sendAction, which starts the service in foreground mode when it is not running. onCreate marks
 * it running, activates the media session, registers the headset listener and loads a TargetLoader
 * by class name. Every command except exit ends in refresh, which posts the notification without
 * artwork and then asks the loader for images. The static running flag is shared by sendAction,
 * updateNotification and the lifecycle methods.
 */
package com.prisario.mediaplayer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;

import androidx.core.app.NotificationCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.HeadsetPlugController;
import com.prisario.mediaplayer.reflect.VideoNotifyMusicBinder;

import app.player.AudioController;
import app.player.PlaybackSession;
import notify.NotifyMusicBinder;
import util.Logger;

/**
 * Keeps video playback going in the background: shows the playback notification in the
 * foreground and carries out the notification's buttons. Artwork for the notification and for the
 * media session ("remote" artwork) is loaded by a TargetLoader, which calls updateNotification and
 * updateRemoteArtwork back when the image is ready.
 */
public class VideoPlayService extends Service {
    private static final String CHANNEL_ID = "video_play";
    private static final int NOTIFICATION_ID = 10111;
    private static final String TARGET_LOADER = "com.prisario.mediaplayer.reflect.VideoServiceTargetLoader";
    /**
     * Volatile so that a write in onCreate or onDestroy is seen by any thread calling isRunning or
     * sendAction.
     */
    private static volatile boolean running;

    /**
     * Stays null when the class named by TARGET_LOADER cannot be loaded or created; refresh then
     * shows the notification without artwork and sets no session metadata.
     */
    private TargetLoader targetLoader;

    /**
     * Loads the artwork of an item and hands it back to the service.
     */
    public interface TargetLoader {
        void loadNotificationImage(VideoPlayService service, MediaItem mediaItem);

        void loadRemoteImage(VideoPlayService service, MediaItem mediaItem);
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * An exit sent to a service that is not running is dropped, so it is not started just to stop.
     */
    public static void sendAction(Context context, String action) {
        if ("opraton_action_exit".equals(action) && !running) {
            return;
        }
        Intent intent = new Intent(context, VideoPlayService.class);
        intent.setAction(action);
        try {
            // On Android O and later, a service that is not yet running is started with
            // startForegroundService, which requires startForeground soon after. Every action that
            // reaches onStartCommand other than exit meets this through refresh,
            // updateNotification and startForeground. An exit never takes this path, because it is
            // dropped above when the service is not running.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !running) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Any exception from starting the service is logged and swallowed, so the caller gets
            // no error.
            Logger.e("VideoPlayService", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        PlaybackSession.getInstance().getSession().setActive(true);
        HeadsetPlugController.getInstance().register();
        try {
            // Any failure, such as a missing class, no usable no-arg constructor or a class that
            // is not a TargetLoader (ClassCastException), is logged and leaves targetLoader null.
            targetLoader = (TargetLoader) Class.forName(TARGET_LOADER).newInstance();
        } catch (Exception e) {
            Logger.e("VideoPlayService", e);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_LOW makes the channel's notifications post without sound.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.video_play_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action matches no branch and only refreshes the notification.
        String action = intent == null ? null : intent.getAction();
        AudioController controller = AudioController.getInstance();
        if ("opraton_action_exit".equals(action)) {
            // Exit returns before refresh, so no new startForeground call follows after
            // stopForeground(true) has removed the notification.
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        } else if ("music_action_play_pause".equals(action)) {
            controller.togglePlayPause();
        } else if ("music_action_next".equals(action)) {
            controller.playNextTrack();
        } else if ("music_action_previous".equals(action)) {
            controller.playPreviousTrack();
        } else if ("music_action_stop".equals(action)) {
            controller.stopPlaybackAndExit();
        } else if ("music_seek_to".equals(action)) {
            // The position arrives as a long extra, defaulting to 0, and is narrowed to int before
            // seeking.
            controller.seekTo((int) intent.getLongExtra("position", 0), false);
        } else if ("opraton_action_change_favourite".equals(action)) {
            controller.toggleFavorite(controller.getCurrentItem());
        }
        // Runs after every handled action, including stop, so the notification shows the state the
        // action just produced.
        refresh(controller.getCurrentItem());
        return START_NOT_STICKY;
    }

    /**
     * Shows the notification at once without artwork, then asks for the artwork.
     */
    private void refresh(MediaItem item) {
        // A null bitmap here makes updateNotification fall back to the binder's default image
        // resource.
        updateNotification(createBinder(item, null));
        if (targetLoader != null) {
            targetLoader.loadNotificationImage(this, item);
            targetLoader.loadRemoteImage(this, item);
        }
    }

    private NotifyMusicBinder createBinder(MediaItem item, Bitmap bitmap) {
        VideoNotifyMusicBinder binder = new VideoNotifyMusicBinder();
        binder.setMediaItem(item);
        binder.setBitmap(bitmap);
        // Playing state is sampled when the binder is built; it decides the play/pause icon and
        // the ongoing flag.
        binder.setPlaying(AudioController.getInstance().isPlaying());
        return binder;
    }

    public void updateNotification(NotifyMusicBinder binder) {
        // Skips posting after onDestroy has cleared running, so an artwork callback that arrives
        // late does not put the notification back.
        if (!running) {
            return;
        }
        int width = getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        // The image is sized to the platform's large-icon width; when the binder has no bitmap,
        // its default resource for that width is decoded instead.
        Bitmap image = binder.getImageBitmap(width);
        if (image == null) {
            image = BitmapFactory.decodeResource(getResources(), binder.getImageDefaultResource(width));
        }
        MediaItem item = binder.getMediaItem();
        // Compact view indices follow the addAction order (0 favourite, 1 previous, 2 play/pause,
        // 3 next, 4 stop), so 1, 2 and 3 show previous, play/pause and next. Reordering the
        // addAction calls changes which buttons appear. A null item opens the music player intent,
        // and the notification is ongoing only while playing, so a paused one can be swiped away,
        // which fires the stop intent set as the delete intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(binder.getSmallIconRes())
                .setLargeIcon(image)
                .setContentTitle(binder.getTitle())
                .setContentText(binder.getArtist())
                .setContentIntent(item != null && item.isVideo() ? binder.getVideoPlayIntent(this) : binder.getMusicPlayIntent(this))
                .setDeleteIntent(binder.getStopIntent(this))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setOnlyAlertOnce(true)
                .setOngoing(binder.isPlaying())
                .addAction(binder.isFavorite() ? R.drawable.notify_favorite_new : R.drawable.notify_unfavorite_new,
                        getString(R.string.video_notify_favorite), binder.getFavoriteIntent(this))
                .addAction(R.drawable.notify_previous_new, getString(R.string.video_notify_previous), binder.getPreviousIntent(this))
                .addAction(binder.isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new,
                        getString(R.string.video_notify_play_pause), binder.getPlayPauseIntent(this))
                .addAction(R.drawable.notify_next_new, getString(R.string.video_notify_next), binder.getNextIntent(this))
                .addAction(R.drawable.notify_close_new, getString(R.string.video_notify_stop), binder.getStopIntent(this))
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                        .setMediaSession(PlaybackSession.getInstance().getSession().getSessionToken())
                        .setShowActionsInCompactView(1, 2, 3));
        Notification notification = builder.build();
        // Calling startForeground on every update replaces the notification under the same id and
        // keeps the service in the foreground.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Puts the item and its artwork into the media session, where lock screens and remote
     * controllers read them.
     */
    public void updateRemoteArtwork(MediaItem mediaItem, Bitmap bitmap) {
        // Title, artist, album, duration and art replace the session's whole metadata each call;
        // the bitmap is whatever the loader passes.
        PlaybackSession.getInstance().getSession().setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mediaItem.getTitle())
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, mediaItem.getArtist())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, mediaItem.getAlbum())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaItem.getDuration())
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                .build());
    }

    @Override
    public void onDestroy() {
        // Cleared first, so artwork callbacks arriving during teardown return early in
        // updateNotification.
        running = false;
        PlaybackSession.getInstance().setActive(false);
        HeadsetPlugController.getInstance().unregister();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
