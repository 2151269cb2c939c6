/*
 * Shows the track list of an album from a passed MusicSet in the main container, with
 * playback-control fragments in a sliding-up panel, and can hide the banner ad layout when asked.
 * The static launch methods put the MusicSet, and optionally the banner flag, into the Intent that
 * initViews reads.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import app.fragment.AlbumMusicFragment;
import app.fragment.ControlBarFragment;
import app.fragment.MainControlFragment;

import app.ui.util.ViewBinder;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.panel.BannerPanelListener;
import com.prisario.music.view.panel.SlidingUpPanelLayout;

import theme.Theme;

public class ActivityAlbumMusic extends BaseActivity {

    private SlidingUpPanelLayout slidingPanel;

    public static void launch(Context context, MusicSet musicSet, boolean finish) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        // Clear-top removes the activities above an existing instance of this screen in the task
        // instead of stacking another one.
        if (finish)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void launchWithBanner(Context context, MusicSet musicSet, boolean finish, boolean showBanner) {
        Intent intent = new Intent(context, ActivityAlbumMusic.class);
        intent.putExtra("KEY_MUSIC_SET", musicSet);
        if (finish)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // launch() leaves this extra out and initViews defaults it to true, so the banner stays
        // visible.
        intent.putExtra("KEY_SHOW_BANNER_AD", showBanner);
        context.startActivity(intent);
    }

    @Override
    protected int getThemeColor(Theme theme) {
        return theme.getPrimaryColor();
    }

    @Override
    public void onBackPressed() {
        // Back first tries to collapse the panel; the activity handles back only when
        // collapsePanel() returns false.
        if (slidingPanel.collapsePanel()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void initViews(View contentView, Bundle savedInstanceState) {
        ViewBinder.bindViewsById(contentView, R.id.main_fragment_container);

        slidingPanel = findViewById(R.id.main_sliding_up_panel);
        slidingPanel.addPanelSlideListener(new BannerPanelListener(slidingPanel));
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them, and adding them again would duplicate them.
        if (savedInstanceState == null) {
            MusicSet musicSet = getIntent().getParcelableExtra("KEY_MUSIC_SET");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment_container, AlbumMusicFragment.newInstance(musicSet), AlbumMusicFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner, MainControlFragment.newInstance(), MainControlFragment.class.getSimpleName())
                    .replace(R.id.main_fragment_banner_2, ControlBarFragment.newInstance(), ControlBarFragment.class.getSimpleName()).commit();
        }
        // Hides the ad layout only when the flag is explicitly false; the null check covers
        // layouts without that view.
        if (!getIntent().getBooleanExtra("KEY_SHOW_BANNER_AD", true)) {
            View adLayout = findViewById(R.id.main_adv_banner_layout);
            if (adLayout != null) {
                adLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_music;
    }


}
