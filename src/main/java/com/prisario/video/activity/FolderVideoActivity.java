/*
 * Screen that lists the videos of one MediaSet. Callers open it through start, which stores the
 * set as an intent extra, and initViews reads that extra back. initViews builds the toolbar,
 * disables the banner, places the list fragment and the video-to-audio fragment on a fresh launch,
 * then syncs the bottom containers. onMediaDisplayChanged runs from initViews and from bus events.
 * It switches which of the two bottom containers is visible based on the current source type.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player.AudioController;

import com.prisario.adv.BannerAdsContainer;
import com.prisario.mediaplayer.entity.MediaSet;
import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import util.StatusBarUtil;

import java.io.File;

import app.ui.popup.VideoMainPopupMenu;

import bus.Subscribe;

import app.model.SourceHolder;

import app.video.list.VideoListFragment;
import app.video.list.VideoToAudioFragment;

public class FolderVideoActivity extends VideoBaseActivity implements View.OnClickListener {

    /**
     * Read from the "videoSet" extra. It stays null when the intent has none, and a null value
     * reaches the toolbar title, the popup menu and the list fragment.
     */
    private MediaSet mediaSet;
    private View mainControlContainer;


    public static void start(Activity activity, MediaSet set) {
        Intent intent = new Intent(activity, FolderVideoActivity.class);
        // The key "videoSet" must match the one that initViews reads with getParcelableExtra.
        intent.putExtra("videoSet", set);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_folder_video;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both toolbar action views share this listener, so the view id picks the action.
        if (id == R.id.menu_search) {
            AndroidUtil.start(this, SearchVideoActivity.class);
        } else if (id == R.id.menu_more) {
            new VideoMainPopupMenu(this, mediaSet).show(v);
        }
    }

    /**
     * Called by the event bus on display changes, and once directly at the end of initViews so the
     * layout is correct before any event arrives.
     */
    @Subscribe
    public void onMediaDisplayChanged(SourceHolder holder) {
        View videoControllerContainer = findViewById(R.id.video_controller_container);
        View mainControlContainer = findViewById(R.id.main_control_container);
        // Exits quietly if the inflated layout lacks either container, so the switch below can
        // look them up again without null checks.
        if (videoControllerContainer == null || mainControlContainer == null)
            return;
        // Type 3 shows only the video controller, type 4 shows only the main control bar, and any
        // other type hides both.
        switch (holder.getSource().getType()) {
            case 3:
                findViewById(R.id.main_control_container).setVisibility(View.GONE);
                findViewById(R.id.video_controller_container).setVisibility(View.VISIBLE);
                break;
            case 4:
                findViewById(R.id.main_control_container).setVisibility(View.VISIBLE);
                findViewById(R.id.video_controller_container).setVisibility(View.GONE);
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

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (getIntent() != null) {
            mediaSet = getIntent().getParcelableExtra("videoSet");
        }

        StatusBarUtil.setStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        // Without a set, the generic videos title is shown. For id -6 the name is treated as a
        // path and only its last segment is shown, so "/sdcard/Movies" becomes "Movies". Other ids
        // show the name as is.
        if (mediaSet == null)
            toolbar.setTitle(R.string.video_videos);
        else
            toolbar.setTitle(mediaSet.getId() == -6 ? new File(mediaSet.getName()).getName() : mediaSet.getName());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(R.menu.video_menu_activity_folder_video);
        // Clicks land on the menu items' action views rather than through a menu callback, so they
        // are routed to onClick above.
        toolbar.getMenu().findItem(R.id.menu_search).getActionView().setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_more).getActionView().setOnClickListener(this);


        //如果不需要广告，就这样处理一下
        BannerAdsContainer bannerAdsContainer = (BannerAdsContainer) findViewById(R.id.main_adv_banner_layout);
        if (bannerAdsContainer != null) {
            bannerAdsContainer.setAdEnable(false);
        }

        mainControlContainer = findViewById(R.id.main_control_container);
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, and replacing them again would rebuild their state.
        // commitAllowingStateLoss lets the commit go through even if state has already been saved.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, VideoListFragment.newInstance(mediaSet, false, -1), VideoListFragment.class.getSimpleName())
                    .replace(R.id.video_controller_container, new VideoToAudioFragment(), VideoToAudioFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        // Wraps the controller's current play mode in a SourceHolder so the containers match the
        // current mode as the screen opens.
        onMediaDisplayChanged(SourceHolder.of(AudioController.getInstance().getPlayMode()));
    }

}
