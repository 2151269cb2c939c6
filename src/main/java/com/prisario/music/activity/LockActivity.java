/*
 * Lock screen activity. open starts it from any context. interceptCreate marks the window to show
 * over the keyguard before the base class creates the content. initViews wires six buttons to
 * onClick and paints the current song. onMusicChanged and onEnabledChanged later refresh the
 * title, the artist and the play icon from AudioController's current state. The view fields stay
 * null until initViews runs, so both callbacks do nothing before then.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import dialog2.LockScreenQueueDialog;
import menu.LockMenu;

/**
 * Lock screen: shown over the keyguard when the screen turns on while the lock screen setting is
 * on, with the current song, the playback keys, the queue and the lock menu.
 */
public class LockActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView artistView;
    private ImageView playView;

    public static void open(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        // NEW_TASK is needed because the context may not be an activity. The other two flags keep
        // this screen out of the recent apps list and open it without a transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected boolean skipLaunchCheck() {
        return true;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // setShowWhenLocked exists from API 27 (O_MR1). Older versions use the window flag
        // instead. Either way it is set before super.interceptCreate, so it is in place when the
        // base class builds the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        titleView = view.findViewById(R.id.lock_title);
        artistView = view.findViewById(R.id.lock_artist);
        playView = view.findViewById(R.id.lock_play);
        // Each id here must exist in activity_lock. A missing one makes findViewById return null,
        // and setting its listener then throws.
        int[] ids = {R.id.lock_menu, R.id.lock_queue, R.id.lock_previous, R.id.lock_play, R.id.lock_next, R.id.lock_unlock};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Paints the current song once at start, because no change event may arrive until the song
        // actually changes.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lock_menu) {
            new LockMenu(this).show(v);
        } else if (id == R.id.lock_queue) {
            LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.lock_previous) {
            AudioController.getInstance().previous();
        } else if (id == R.id.lock_play) {
            // The play key toggles according to the controller's state at the moment of the tap.
            // The icon itself is updated later through onEnabledChanged.
            if (AudioController.getInstance().isPlaying()) {
                AudioController.getInstance().pause();
            } else {
                AudioController.getInstance().play();
            }
        } else if (id == R.id.lock_next) {
            AudioController.getInstance().next();
        } else if (id == R.id.lock_unlock) {
            // Only closes this screen. Playback continues.
            finish();
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Guards against events that arrive before initViews has bound the views.
        if (titleView == null) {
            return;
        }
        titleView.setText(music == null ? null : music.getTitle());
        artistView.setText(music == null ? null : music.getArtist());
        // A new song may also mean a new play state, so the icon is refreshed together with the
        // text.
        onEnabledChanged(AudioController.getInstance().isPlaying());
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        if (playView != null) {
            // The enabled argument is ignored. The icon follows AudioController.isPlaying, so it
            // shows the real state whatever value the event carried.
            playView.setImageResource(AudioController.getInstance().isPlaying() ? R.drawable.notify_pause_new : R.drawable.notify_play_new);
        }
    }
}
