package com.prisario.video.activity.base;

import android.os.Bundle;

import bus.EventBus;
import com.prisario.music.activity.base.BaseActivity;
import util.StatusBarUtil;

/**
 * Base of the video screens: a music-app screen that also takes the events it subscribes to while
 * it lives, and lays its content under the status bar unless it sets that up itself.
 */
public abstract class VideoBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
    }

    /** False for screens that set up the status bar themselves. */
    protected boolean isDefaultStyle() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (isDefaultStyle()) {
            super.initView(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }
}
