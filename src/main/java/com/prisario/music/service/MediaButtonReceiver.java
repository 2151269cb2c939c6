package com.prisario.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.playback.AudioController;
import app.ui.util.MusicPreferences;

import task.TaskScheduler;

/**
 * Turns headset and media keys into player commands. The headset hook counts presses: one press
 * plays or pauses, two go to the next track and three to the previous one, each counted within
 * CLICK_WINDOW ms of the last press.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
    private static final long CLICK_WINDOW = 400;
    private static int clickCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            dispatch(context, intent);
        }
    }

    public static void handleIntent(Context context, Intent intent) {
        dispatch(context, intent);
    }

    /**
     * Acts on key-down events only, and only while headset control is allowed in the settings.
     */
    public static void dispatch(Context context, Intent intent) {
        KeyEvent event = intent == null ? null : (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0
                || !MusicPreferences.getInstance().isHeadsetControlAllow()) {
            return;
        }
        AudioController player = AudioController.getInstance();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                handlePlayPause();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stop();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                player.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                player.previous();
                break;
            default:
                break;
        }
    }

    /** Counts one press; the command runs once no further press comes within the window. */
    public static void handlePlayPause() {
        clickCount++;
        TaskScheduler.schedule("MediaButtonClick", new Runnable() {
            @Override
            public void run() {
                int count = clickCount;
                clickCount = 0;
                if (count == 1) {
                    AudioController.getInstance().playOrPause();
                } else if (count == 2) {
                    AudioController.getInstance().next();
                } else {
                    AudioController.getInstance().previous();
                }
            }
        }, CLICK_WINDOW);
    }
}
