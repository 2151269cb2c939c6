package com.prisario.music.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.notification.AlbumArtTarget;
import app.notification.NotificationBuilder;
import app.notification.PlaybackInfoImpl;
import app.playback.AudioController;
import app.playback.ScreenOnManager;
import app.ui.util.MusicPreferences;
import app.widget.MediaSessionManager;

import artwork.AlbumArt;

import com.bumptech.glide.Glide;

import com.prisario.music.entity.Music;

import util.DeviceUtils;
import util.Logger;

/**
 * The music playback service. While a track is loaded it shows the playback notification (in the
 * foreground while playing), keeps the media session up to date and turns the notification's
 * buttons into player commands. While it runs, the screen-on receiver opens the lock screen (when
 * that setting is on). "opraton_action_exit" takes the notification down and stops it.
 * The cover of each new track is loaded through Glide (the track's file as the model) and shown
 * once it arrives, if that track is still the current one.
 */
public class MusicPlayService extends Service {
    private static final int NOTIFICATION_ID = 123321469;
    private static boolean running;
    private NotificationBuilder notificationBuilder;
    private Music artMusic;
    private AlbumArt albumArt = AlbumArt.createEmpty();

    public static boolean isRunning() {
        return running;
    }

    public static boolean isServiceRunning() {
        return running;
    }

    /** Starts the service if needed and hands it the action. */
    public static void startWithAction(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class);
        intent.setAction(action);
        try {
            if (DeviceUtils.isOreoOrLater()) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            Logger.e("MusicPlayService", e);
        }
    }

    public static void sendAction(Context context, String action) {
        startWithAction(context, action);
    }

    public static void startCommand(Context context, String action) {
        startWithAction(context, action);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        notificationBuilder = createBuilder();
        MediaSessionManager.getInstance().activate();
        ScreenOnManager.getInstance().start();
    }

    private NotificationBuilder createBuilder() {
        return NotificationBuilder.create(this, MusicPreferences.getInstance().getBoolean("old_notification", false));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        AudioController player = AudioController.getInstance();
        if ("opraton_action_exit".equals(action)) {
            exit();
            return START_NOT_STICKY;
        }
        if ("music_action_play_pause".equals(action)) {
            player.playOrPause();
        } else if ("music_action_next".equals(action)) {
            player.next();
        } else if ("music_action_previous".equals(action)) {
            player.previous();
        } else if ("music_action_stop".equals(action)) {
            // The player sends "opraton_action_exit" back once it has stopped.
            player.stop();
        } else if ("opraton_action_change_favourite".equals(action)) {
            player.toggleFavorite(player.getCurrentMusic());
        } else if ("ACTION_DESK_LRC_LOCK".equals(action)) {
            MusicPreferences.getInstance().setDeskLrcLock(false);
        } else if ("ACTION_NOTIFICATION_STYLE".equals(action)) {
            notificationBuilder.cancel();
            notificationBuilder = createBuilder();
        }
        updateNotification();
        return START_NOT_STICKY;
    }

    /**
     * The notification always goes up through startForeground, as a service started with
     * startForegroundService must do; while paused it then leaves the foreground and stays shown.
     * With no track loaded the service stops.
     */
    private void updateNotification() {
        AudioController player = AudioController.getInstance();
        Music music = player.getCurrentMusic();
        if (music == null) {
            exit();
            return;
        }
        if (!music.equals(artMusic)) {
            artMusic = music;
            albumArt = AlbumArt.createEmpty();
            loadArt(music);
        }
        boolean playing = player.isPlaying();
        Notification notification = notificationBuilder.buildNotification(new PlaybackInfoImpl(music, playing, albumArt));
        startForeground(NOTIFICATION_ID, notification);
        if (!playing) {
            stopForeground(false);
        }
        MediaSessionManager.getInstance().updateMetadata(music, albumArt.getBitmap());
        MediaSessionManager.getInstance().setPlaying(playing);
    }

    private void loadArt(Music music) {
        try {
            Glide.with(getApplicationContext()).as(AlbumArt.class).load(music.getPath()).into(new AlbumArtTarget(music, (loaded, art) -> {
                if (loaded.equals(artMusic) && running) {
                    albumArt = art;
                    updateNotification();
                }
            }));
        } catch (RuntimeException e) {
            Logger.e("MusicPlayService", e);
        }
    }

    private void exit() {
        // A start through startForegroundService must reach startForeground, even one that only
        // stops the service.
        startForeground(NOTIFICATION_ID, notificationBuilder.buildNotification(new PlaybackInfoImpl(artMusic == null ? new Music() : artMusic, false, albumArt)));
        stopForeground(true);
        notificationBuilder.cancel();
        MediaSessionManager.getInstance().deactivate();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        running = false;
        ScreenOnManager.getInstance().unregisterScreenReceiver(getApplication());
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
