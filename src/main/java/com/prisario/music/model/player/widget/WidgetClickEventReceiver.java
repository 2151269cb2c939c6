/*
 * Turns home-screen widget broadcasts into AudioController calls, chosen by exact match on the
 * intent's action string. The actions cover transport (play/pause, previous, next), cycling the
 * random or repeat mode, toggling a favourite, jumping to a queue position, and cycling the widget
 * background. Actions that match no branch are ignored.
 */
package com.prisario.music.model.player.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.playback.AudioController;

import com.prisario.music.entity.Music;

import playmode.PlayModes;

import app.widget.WidgetStyle;

import util.Logger;

public class WidgetClickEventReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Logs each action only when Logger.debug is set.
        if (Logger.debug) {
            Log.e("lebing", "onReceive :" + action);
        }
        if ("music_action_play_pause".equals(action)) {
            AudioController.getInstance().playOrPause();
        } else if ("music_action_previous".equals(action)) {
            AudioController.getInstance().previous();
        } else if ("music_action_next".equals(action)) {
            AudioController.getInstance().next();
        } else if("opraton_action_change_mode".equals(action)) {
            
        } else if("ACTION_MODE_RANDOM".equals(action)) {
            // Each press applies the next mode in the PlayModes random cycle; the loop action
            // below does the same with the repeat cycle.
            AudioController.getInstance().setAudioMode(PlayModes.nextRandomMode());
        } else if("ACTION_MODE_LOOP".equals(action)) {
            AudioController.getInstance().setAudioMode(PlayModes.nextRepeatMode());
        } else if("opraton_action_change_favourite".equals(action)) {
            Music music = intent.getParcelableExtra("music_action_data");
            // With no music extra, the favourite toggle applies to the current track.
            if (music == null) {
                music = AudioController.getInstance().getCurrentMusic();
            }
            AudioController.getInstance().toggleFavorite(music);
        } else if("music_action_change_music2".equals(action)) {
            // -1 marks a missing extra. Only positions inside the queue are acted on.
            int pos = intent.getIntExtra("music_action_data", -1);
            // With a queue of 5, pos 4 is accepted and pos 5 is ignored.
            if ((pos != -1) && (pos < AudioController.getInstance().getQueueSize())) {
                AudioController.getInstance().setMusicList(null, pos);
            }
        } else if ("music_action_change_widget_skin".equals(action)) {
            // The skin id defaults to 1 when the extra is missing. updateWidget runs after
            // cycleBackground so it sees the new style.
            int id = intent.getIntExtra("music_action_data", 1);
            WidgetStyle.cycleBackground(id);
            AudioController.getInstance().updateWidget();
        }
    }
}
