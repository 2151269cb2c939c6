/*
 * Video home screen made of a toolbar with search and more actions, a main container and a
 * controller container. The main container's fragment follows a view-style code: 4 gives a
 * VideoListFragment and any other code a VideoMainFragment. @Subscribe handlers swap that fragment
 * on style events and switch which control container is visible by source type. On creation, a
 * "videoPath" extra or the full-screen start flags are acted on once, then removed from the intent
 * so that recreation with the same intent doesn't repeat them. activeCount is incremented in
 * initViews and decremented in onDestroy across all instances.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;
import app.hide.VideoIntentUtils;
import app.hide.VideoPreferences;
import app.video.list.VideoListFragment;
import app.video.list.VideoMainFragment;
import app.video.list.VideoToAudioFragment;

import basefragment.BaseFragment;
import videobase.VideoBaseFragment;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import dialog.SleepDialogHelper;
import event.VideoStyleEvent;
import app.model.SourceHolder;
import util.StatusBarUtil;
import launcher.VideoPlayerLauncher;

import java.util.concurrent.atomic.AtomicInteger;

import bus.Subscribe;

public class VideoMainActivity extends VideoBaseActivity implements View.OnClickListener {
    private static final AtomicInteger activeCount = new AtomicInteger(0);
    private Toolbar toolbar;
    public static String lastVideoPath;
    private View controlContainer;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VideoMainActivity.class));
    }

    @Override
    public void showFragment(BaseFragment fragment, boolean addToBackStack, boolean animation) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animation) {
            ft.setCustomAnimations(R.anim.video_right_in, R.anim.video_left_out, R.anim.video_left_in, R.anim.video_right_out);
        }
        ft.replace(R.id.main_container, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Unless immediately is true, the shown fragment is mapped to a code (VideoMainFragment 7,
     * VideoListFragment 4, anything else 3) and nothing happens when that code equals style. For
     * example, style 3 while a VideoMainFragment shows gives 7 against 3, so a new
     * VideoMainFragment replaces it.
     */
    public void showFragmentForStyle(int style, boolean immediately) {
        if (!immediately) {
            Fragment currFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            if (currFragment != null) {
                // Nothing to do when the shown fragment already matches the style
                int viewType = 3;
                if (currFragment instanceof VideoMainFragment) {
                    viewType = 7;
                } else if (currFragment instanceof VideoListFragment) {
                    viewType = 4;
                }
                if (viewType == style) {
                    return;
                }
            }
        }
        BaseFragment fragment;
        if (style == 4) {
            fragment = VideoListFragment.newInstance(null, false, -1);
        } else {
            fragment = VideoMainFragment.newInstance();
        }
        changeFragment(fragment, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_search) {
            AndroidUtil.start(this, SearchVideoActivity.class);
        } else if (id == R.id.menu_more) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
            // The more menu belongs to the current fragment and opens only when it is a
            // VideoBaseFragment.
            if (fragment != null && fragment instanceof VideoBaseFragment) {
                ((VideoBaseFragment) fragment).showMoreMenu(v);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, and only while AudioController reports no playback.
        if (!AudioController.getInstance().isPlaying()) {
            new SleepDialogHelper().show();
        }
        super.onDestroy();
        activeCount.decrementAndGet();
    }

    @Subscribe
    public void onMediaDisplayChanged(SourceHolder sourceHolder) {
        // Source type 4 shows the main control container, type 3 shows the video controller, and
        // any other type hides both.
        switch (sourceHolder.getSource().getType()) {
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onVideoStyleChanged(VideoStyleEvent event) {
        showFragmentForStyle(event.getStyle(), false);
    }


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        activeCount.incrementAndGet();
        StatusBarUtil.setupStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setTitle(R.string.video_videos);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_main);
        // The listeners sit on the items' action views, so their clicks arrive in onClick rather
        // than through a menu item listener.
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);
        BannerAdsContainer bannerAdsContainer = findViewById(R.id.main_adv_banner_layout);
        if (bannerAdsContainer != null) {
            bannerAdsContainer.setAdEnable(false);
        }
        // immediately is true here, so the "already showing" check is skipped and a fragment is
        // always placed.
        showFragmentForStyle(VideoPreferences.getInstance().getVideoViewType(), true);
        controlContainer = findViewById(R.id.main_control_container);
        // Added only on first creation. After recreation the fragment manager restores the one it
        // already holds.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getName()).commitAllowingStateLoss();
        }
        Intent intent = getIntent();
        if (intent != null) {
            String videoPath = intent.getStringExtra("videoPath");
            // A path extra takes precedence, and the full-screen launch happens only when both
            // flags are set.
            if(videoPath != null) {
                VideoIntentUtils.playVideoByPath(this, videoPath);
            } else if(VideoIntentUtils.hasVideoStartFlag(intent) && VideoIntentUtils.isEnterFullScreen(intent)) {
                VideoPlayerLauncher.launch(this);
            }
            intent.removeExtra("videoPath");
            VideoIntentUtils.setVideoStartFlag(intent, false);
            VideoIntentUtils.setEnterFullScreen(intent, false);
        }
        // The starting container visibility comes from the audio controller's current play mode,
        // through the same handler the bus event uses.
        onMediaDisplayChanged(SourceHolder.of(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void setTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_main;
    }
}
