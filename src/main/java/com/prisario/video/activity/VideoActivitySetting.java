/*
 * Security settings for the video section's lock: pattern or number lock, immediate or later
 * locking, and changing the password or security question. Choices are written to
 * VideoPreferences, and refreshIcons mirrors them onto the selected state of the icons. On each
 * start, while IdleGuard is enabled, LockVerifyActivity is opened with request 2001; if it does
 * not return OK, this screen sets result 12305 and ends. Choosing a lock type with no stored
 * password first opens LockSettingActivity with request 2002, and the icons are re-read when it
 * returns OK.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.lb.library.AndroidUtil;

import util.StatusBarUtil;

import app.ui.util.ToolbarUtils;

import app.hide.VideoPreferences;

import ui.IdleGuard;

public class VideoActivitySetting extends VideoBaseActivity implements View.OnClickListener {

    private ImageView patternLockIcon;
    private ImageView numberLockIcon;
    private ImageView lockImmediatelyIcon;
    private ImageView lockLaterIcon;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, VideoActivitySetting.class), requestCode);
    }

    private void refreshIcons() {
        // Exactly one icon in each pair is selected. A true lock type selects the pattern icon;
        // false selects the number icon.
        if (VideoPreferences.getInstance().isSafeLockType()) {
            numberLockIcon.setSelected(false);
            patternLockIcon.setSelected(true);
        } else {
            numberLockIcon.setSelected(true);
            patternLockIcon.setSelected(false);
        }

        // Only mode 1 shows "lock later"; any other stored value shows "lock immediately".
        if (VideoPreferences.getInstance().getSafeLockMode() == 1) {
            lockLaterIcon.setSelected(true);
            lockImmediatelyIcon.setSelected(false);
        } else {
            lockLaterIcon.setSelected(false);
            lockImmediatelyIcon.setSelected(true);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2002) {
            //如果设置密码成功
            if (resultCode == Activity.RESULT_OK) {
                refreshIcons();
            }
        } else if (requestCode == 2001) {
            // Any result other than OK from verification, including cancel, ends this screen with
            // result 12305.
            if (resultCode != Activity.RESULT_OK) {
                setResult(12305);
                AndroidUtil.end(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.pattern_lock_style_layout) {
            // Choosing the type already in use does nothing.
            if (VideoPreferences.getInstance().isSafeLockType()) {
                return;
            }
            // With no pattern password stored, the type is not switched here. LockSettingActivity
            // opens with mode 3 under request 2002, and the icons refresh only if it returns OK.
            if (TextUtils.isEmpty(VideoPreferences.getInstance().getSafePatternPassword())) {
                LockSettingActivity.start(this, 3, 2002);
                return;
            } else {
                VideoPreferences.getInstance().setSafeLockType(true);
            }
        } else if (id == R.id.number_lock_style_layout) {
            if (!VideoPreferences.getInstance().isSafeLockType()) {
                return;
            }
            if (TextUtils.isEmpty(VideoPreferences.getInstance().getSafeNumberPassword())) {
                LockSettingActivity.start(this, 2, 2002);
                return;
            } else {
                VideoPreferences.getInstance().setSafeLockType(false);
            }
        } else if (id == R.id.lock_immediately_layout) {
            VideoPreferences.getInstance().setSafeLockMode(0);
        } else if (id == R.id.lock_later_layout) {
            VideoPreferences.getInstance().setSafeLockMode(1);
        } else if (id == R.id.change_security_layout) {
            // Returns early: this choice writes no local preference, so refreshIcons is skipped.
            QuestionActivity.start(this, 0, 0);
            return;
        } else if (id == R.id.change_password_layout) {
            LockSettingActivity.start(this, 1, 2002);
            return;
        } else {
            // Clicks from any other view are ignored.
            return;
        }
        // Reached only after a lock type or lock mode preference has been written.
        refreshIcons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked in onStart, so verification is requested each time the screen becomes visible,
        // not only when it is created.
        if (IdleGuard.getInstance().isEnabled()) {
            //启动密码验证界面
            LockVerifyActivity.start(this, 2001);
        }
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setTitle(R.string.video_security_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(VideoActivitySetting.this);
            }
        });
        ToolbarUtils.enableTitleAutoSize(toolbar);
        findViewById(R.id.pattern_lock_style_layout).setOnClickListener(this);
        patternLockIcon = findViewById(R.id.pattern_lock_style_icon);
        findViewById(R.id.number_lock_style_layout).setOnClickListener(this);
        numberLockIcon = findViewById(R.id.number_lock_style_icon);
        findViewById(R.id.lock_immediately_layout).setOnClickListener(this);
        lockImmediatelyIcon = findViewById(R.id.lock_immediately_icon);
        findViewById(R.id.lock_later_layout).setOnClickListener(this);
        lockLaterIcon = findViewById(R.id.lock_later_icon);
        findViewById(R.id.change_security_layout).setOnClickListener(this);
        findViewById(R.id.change_password_layout).setOnClickListener(this);
        // Initial sync of the icons with the stored preferences.
        refreshIcons();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_settings;
    }
}
