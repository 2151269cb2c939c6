/*
 * Sets up or changes the private-video lock as either a pattern or a numeric PIN, which the user
 * must enter twice. The intent's operation type picks the starting style: types 0 and 3 start with
 * the pattern, type 2 with the PIN, and type 1 with the saved style. Types 2 and 3 hide the style
 * switch. Both lock views report finished input to onTitleChanged. At step 0 it stores the input;
 * at step 1 it compares, and on a match it saves through VideoPreferences, resets SleepTimer and
 * returns RESULT_OK. A mismatch or a too-short pattern plays the shake animation, which locks
 * input while it runs and clears the entry at the end.
 */
package com.prisario.video.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.NumberLockView.OnCompleteListener;
import com.prisario.video.view.NumberPwdView;
import com.prisario.video.view.PatternLockView;
import com.lb.library.AndroidUtil;

import app.hide.VideoPreferences;
import app.listener.PlaybackListener;

import app.theme.ThemeManager;

import ui.SleepTimer;

import util.StatusBarUtil;

public class LockSettingActivity extends VideoBaseActivity implements OnClickListener,
        PlaybackListener, OnCompleteListener {

    /**
     * Operation type read from "key_operation_type". Step 0 waits for the first entry and step 1
     * for the confirmation. firstInput holds the first entry until it is confirmed.
     */
    private int operationType = 0;
    private int step = 0;
    private boolean usePattern = true;
    private String firstInput;
    private View patternStyleLayout;
    private View numberStyleLayout;
    private TextView tipView;
    private PatternLockView patternLock;
    private NumberPwdView numberPwdView;
    private NumberLockView numberLock;
    private Toolbar toolbar;
    private TranslateAnimation shakeAnimation;

    /**
     * Writes the confirmed input to the store for the active style, then records which style is in
     * use, resets the sleep timer and finishes with RESULT_OK.
     */
    private void saveLock() {
        if (usePattern) {
            VideoPreferences.getInstance().setSafePatternPassword(firstInput);
        } else {
            VideoPreferences.getInstance().setSafeNumberPassword(firstInput);
        }
        VideoPreferences.getInstance().setSafeLockType(usePattern);
        SleepTimer.getInstance().reset();
        setResult(RESULT_OK);
        AndroidUtil.end(this);
    }

    /**
     * Horizontal jiggle of ±3 px over 600 ms; CycleInterpolator(3) makes three back-and-forth
     * swings. While it runs, input is marked as an error and blocked. At the end a pattern is
     * cleared and re-enabled, while a PIN only has its digit display cleared.
     */
    private void initShakeAnimation() {
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        CycleInterpolator cycleInterpolator = new CycleInterpolator(3);
        shakeAnimation.setInterpolator(cycleInterpolator);
        shakeAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (usePattern) {
                    patternLock.showError();
                    patternLock.setInputEnabled(false);
                } else {
                    numberLock.markError();
                    numberLock.setCanClick(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (usePattern) {
                    patternLock.clearPattern();
                    patternLock.setInputEnabled(true);
                } else {
                    numberPwdView.clear();
                }
            }
        });
    }

    /**
     * The caller receives RESULT_OK under requestCode once a lock is saved.
     */
    public static void start(Activity activity, int operationType, int requestCode) {
        Intent intent = new Intent(activity, LockSettingActivity.class);
        intent.putExtra("key_operation_type", operationType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * An index below 4 is rejected with the "draw at least four points" message and a shake; step
     * is not advanced.
     */
    @Override
    public void onIndexChanged(int index) {
        if (index < 4) {
            tipView.setText(R.string.video_least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    /**
     * Mirrors the number of digits entered so far into the PIN dot display.
     */
    @Override
    public void onProgressChanged(int count) {
        numberPwdView.setProgress(count);
    }

    /**
     * Resets to step 0 and clears both inputs, so switching style discards a half-entered first
     * input. It then shows the input for the active style and the button for switching to the
     * other one. Types 2 and 3 hide both switch buttons.
     */
    public void updateViews() {
        step = 0;
        patternLock.clearPattern();
        patternLock.setInputEnabled(true);
        numberPwdView.clear();
        tipView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
        if (usePattern) {
            tipView.setText(R.string.video_lock_check_pattern);
            patternLock.setVisibility(View.VISIBLE);
            numberPwdView.setVisibility(View.INVISIBLE);
            numberLock.setVisibility(View.INVISIBLE);
            patternStyleLayout.setVisibility(View.GONE);
            numberStyleLayout.setVisibility(View.VISIBLE);
        } else {
            tipView.setText(R.string.video_lock_check_password);
            patternLock.setVisibility(View.INVISIBLE);
            numberPwdView.setVisibility(View.VISIBLE);
            numberLock.setVisibility(View.VISIBLE);
            patternStyleLayout.setVisibility(View.VISIBLE);
            numberStyleLayout.setVisibility(View.GONE);
        }
        if (operationType == 3 || operationType == 2) {
            patternStyleLayout.setVisibility(View.INVISIBLE);
            numberStyleLayout.setVisibility(View.INVISIBLE);
        }
        if (operationType == 1) {
            toolbar.setTitle(R.string.video_update_password);
        } else {
            toolbar.setTitle(R.string.video_private_video);
        }
    }

    /**
     * Two-step entry. For example, with a pattern, the first entry "0124" is stored and the tip
     * asks for confirmation. A second "0124" saves it. Anything else returns to step 0, so the
     * user must enter the pattern twice again.
     */
    @Override
    public void onTitleChanged(String content) {
        if (step == 0) {
            firstInput = content;
            if (usePattern) {
                patternLock.clearPattern();
                tipView.setText(R.string.video_lock_confirm_pattern);
            } else {
                numberPwdView.clear();
                tipView.setText(R.string.video_lock_confirm_password);
            }
            step = 1;
        } else if (step == 1) {
            if (content.equals(firstInput)) {
                if (usePattern) {
                    patternLock.clearPattern();
                } else {
                    numberPwdView.clear();
                }
                saveLock();
            } else {
                step = 0;
                tipView.setText(usePattern ? R.string.video_pattern_not_match : R.string
                        .video_password_not_match);
                tipView.setTextColor(Color.RED);
                tipView.startAnimation(shakeAnimation);
            }
        }
    }

    /**
     * Restores the default tip text and theme colour for the active style after an error message.
     */
    @Override
    public void onDismiss() {
        tipView.setText(usePattern ? R.string.video_lock_check_pattern : R
                .string.video_lock_check_password);
        tipView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
    }

    /**
     * The style buttons flip usePattern and rebuild the view, which also restarts entry at step 0.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_lock_style_layout:
                usePattern = false;
                updateViews();
                break;
            case R.id.pattern_lock_style_layout:
                usePattern = true;
                updateViews();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock_setting;
    }

    /**
     * The shake animation is built before the operation type is read, and updateViews runs last
     * with the chosen style. Unknown operation types keep the default pattern style.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(LockSettingActivity.this);
            }
        });
        tipView = findViewById(R.id.password_tip_view);
        patternLock = findViewById(R.id.pattern_lock);
        patternLock.setOnCompleteListener(this);
        numberPwdView = findViewById(R.id.number_lock_pwd_view);
        numberLock = findViewById(R.id.number_lock_view);
        // Links the dot display to the keypad it shows progress for.
        numberPwdView.setLockView(numberLock);
        numberLock.setOnCompleteListener(this);
        patternStyleLayout = findViewById(R.id.pattern_lock_style_layout);
        numberStyleLayout = findViewById(R.id.number_lock_style_layout);
        patternStyleLayout.setOnClickListener(this);
        numberStyleLayout.setOnClickListener(this);
        initShakeAnimation();
        Intent intent = getIntent();
        if (intent != null) {
            operationType = intent.getIntExtra("key_operation_type", 0);
        }
        switch (operationType) {
            case 0:
                usePattern = true;
                break;
            case 1:
                usePattern = VideoPreferences.getInstance().isSafeLockType();
                break;
            case 2:
                usePattern = false;
                break;
            case 3:
                usePattern = true;
                break;
        }
        updateViews();
    }

}
