package com.prisario.music.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import audio.mediaplayer.ipod.musicplayer.R;

import app.dialog.MainUiHelper;
import app.privacy.PrivacyHelper;
import app.privacy.PrivacyListener;
import app.privacy.PrivacyOptions;
import com.prisario.music.activity.base.BaseActivity;
import util.AppContext;

/**
 * Launch screen. It asks for the privacy consent where that is needed, marks the app ready and
 * opens the screen that was asked for (a screen opened before the app was ready passes its class
 * name under KEY_TARGET_CLASS_NAME), or the main screen.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected boolean skipLaunchCheck() {
        return true;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        if (!PrivacyHelper.shouldShowPolicy(this)) {
            openTarget();
            return;
        }
        PrivacyHelper.show(this, (ViewGroup) view, false, 0xFF2F80ED, new PrivacyListener() {
            @Override
            public void onDisagree() {
                finish();
            }

            @Override
            public void onAgree() {
                openTarget();
            }

            @Override
            public PrivacyOptions getConfig() {
                return null;
            }
        });
    }

    private void openTarget() {
        AppContext.getAppState().setReady(true);
        Intent intent = new Intent(getIntent());
        String target = intent.getStringExtra("KEY_TARGET_CLASS_NAME");
        intent.removeExtra("KEY_TARGET_CLASS_NAME");
        if (target != null) {
            intent.setClassName(this, target);
        } else {
            intent.setClass(this, MainUiHelper.getTestActivityClass());
        }
        // The launcher's category would make the next screen look like a second launcher entry.
        intent.removeCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
        finish();
    }
}
