package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.MainUiHelper;
import app.playback.AudioController;
import app.ui.util.MusicSetUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import playmode.PlayModes;

/**
 * Runs a launcher shortcut and closes: shuffle all and continue play go on to the main screen,
 * recently added and pinned song sets open their list, search opens the search screen.
 */
public class ActivityShortcutLauncher extends BaseActivity {

    /** Opens the set a pinned shortcut stands for; type is "music_set", data the set as JSON. */
    public static void start(Activity activity, String type, String data) {
        if ("music_set".equals(type)) {
            MusicSet set = MusicSetUtil.musicSetFromJson(data);
            if (set != null) {
                ActivityAlbumMusic.launch(activity, set, false);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        if (super.interceptCreate(savedInstanceState)) {
            return true;
        }
        Intent intent = getIntent();
        String action = intent.getAction() == null ? "" : intent.getAction();
        switch (action) {
            case "com.prisario.music.ACTION_SHUFFLE":
                // Turns random on, keeping the repeat mode.
                if (PlayModes.currentMode().getRandomCode() == 0) {
                    AudioController.getInstance().setAudioMode(PlayModes.nextRandomMode());
                }
                AudioController.getInstance().next();
                AudioController.getInstance().play();
                openMain();
                break;
            case "com.prisario.music.ACTION_PLAY":
                AudioController.getInstance().play();
                openMain();
                break;
            case "com.prisario.music.ACTION_RECENT_ADDED":
                ActivityAlbumMusic.launch(this, MusicSetUtil.createRecentAddSet(this), false);
                break;
            case "com.prisario.music.ACTION_SEARCH":
                ActivitySearch.start(this);
                break;
            case "com.prisario.music.ACTION_SHORTCUT":
                start(this, intent.getStringExtra("extra_type"), intent.getStringExtra("extra_data"));
                break;
            default:
                openMain();
                break;
        }
        // Nothing to show here: the screen closes at once.
        return true;
    }

    private void openMain() {
        startActivity(new Intent(this, MainUiHelper.getTestActivityClass()));
    }
}
