/*
 * Gates entry to the private videos behind the stored pattern or number lock. It reports RESULT_OK
 * to the caller only once the user proves access. initViews reads the lock type, the stored
 * password and the security answer from VideoPreferences. If either secret is empty it chains to
 * LockSettingActivity and QuestionActivity to create them; otherwise it shows the matching lock
 * view and registers for input callbacks. Each wrong entry increments errorCount and plays the
 * shake, the fifth starts the shared SleepTimer whose onTick and onFinish show a countdown and
 * then reset, and the reset link runs question verification then a new lock setup through
 * onActivityResult.
 */
package com.prisario.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.activity.base.VideoBaseActivity;
import com.prisario.video.view.NumberLockView;
import com.prisario.video.view.NumberPwdView;
import com.prisario.video.view.PatternLockView;
import com.lb.library.AndroidUtil;

import app.hide.VideoPreferences;
import app.listener.PlaybackListener;
import app.ui.util.ToolbarUtils;
import app.theme.ThemeManager;
import ui.IdleGuard;
import ui.SleepTimer;
import util.StatusBarUtil;

public class LockVerifyActivity extends VideoBaseActivity implements View.OnClickListener, PlaybackListener, NumberLockView.OnCompleteListener, SleepTimer.TimerListener {

    /**
     * Stored secret for the active lock type; it is loaded once in initViews and compared verbatim
     * with each finished entry.
     */
    private String password;
    /**
     * True selects the pattern view and false the number pad; every input, animation and timer
     * callback branches on it.
     */
    private boolean isPatternMode;
    private PatternLockView patternLockView;
    private TextView tipView;
    private NumberPwdView numberPwdView;
    private NumberLockView numberLockView;
    /**
     * Wrong entries since the last lockout: values 1 to 4 show the remaining tries, and 5 means
     * locked out until onFinish resets it to 0.
     */
    private int errorCount;
    /**
     * One animation is shared by every error path; its listener blocks input when the shake starts
     * and clears or restores input when it ends.
     */
    private TranslateAnimation shakeAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.video_activity_lock_verify;
    }

    @Override
    public void onIndexChanged(int indexSize) {
        // A pattern shorter than four points gets a warning and a shake but is not counted as a
        // wrong attempt, since errorCount is left unchanged here.
        if (indexSize < 4) {
            tipView.setText(R.string.video_least_draw_four_point);
            tipView.setTextColor(Color.RED);
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    public void onProgressChanged(int size) {
        numberPwdView.setProgress(size);
    }

    @Override
    public void onTitleChanged(String text) {
        // A match switches IdleGuard off and returns RESULT_OK to the caller, ending the activity
        // at once.
        if (text.equals(password)) {
            IdleGuard.getInstance().setEnabled(false);
            setResult(RESULT_OK);
            AndroidUtil.end(this);
        } else {
            errorCount++;
            // Remaining tries are 5 - errorCount: after the first miss 4 are left, and after the
            // fourth exactly 1 is left, which selects the separate single-try string.
            if (errorCount < 5) {
                tipView.setTextColor(Color.RED);
                tipView.setText(errorCount == 4 ? getString(R.string.video_pwd_not_match_03,
                        String.valueOf(5 - errorCount)) : getString(R.string.video_pwd_not_match_02, String.valueOf(5 - errorCount)));
            } else {
                // The fifth miss starts the lockout countdown instead of showing a count. The
                // shake still runs, and its end handler sees errorCount == 5 and keeps input off
                // until onFinish.
                SleepTimer.getInstance().start();
            }
            tipView.startAnimation(shakeAnimation);
        }
    }

    @Override
    public void onDismiss() {
        // Restores the neutral prompt for the current mode in the theme's text colour, undoing the
        // red error styling.
        tipView.setText(isPatternMode ? R.string.video_lock_check_pattern : R.string.video_lock_check_password);
        tipView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 1001 creates a lock on first use, 1002 then sets the security question,
        // 1003 verifies the question for a reset, and 1004 sets the replacement lock. Branches
        // that return keep this screen open; the rest fall through to end it.
        if (requestCode == 1001) {
            // Once the first lock is created, question setup follows at once. Cancelling lock
            // creation falls through and closes this screen without RESULT_OK.
            if (resultCode == RESULT_OK) {
                QuestionActivity.start(this, 0, 1002);
                return;
            }
        } else if (requestCode == 1002) {
            // Cancelling question setup wipes both stored passwords, so the next launch finds an
            // empty password and starts setup again from request 1001.
            if (resultCode == RESULT_OK) {
                IdleGuard.getInstance().setEnabled(false);
                setResult(RESULT_OK);
            } else {
                // 重新设置密码
                VideoPreferences.getInstance().setSafePatternPassword(null);
                VideoPreferences.getInstance().setSafeNumberPassword(null);
            }
        } else if (requestCode == 1003) {
            // Only a correct answer continues to choosing a new lock; either way this screen stays
            // open.
            if (resultCode == RESULT_OK) {
                LockSettingActivity.start(this, 1, 1004);
            }
            return;
        } else if (requestCode == 1004) {
            // A completed replacement lock counts as proof of access, so the caller gets
            // RESULT_OK. Cancelling keeps the verification screen open.
            if (resultCode == RESULT_OK) {
                IdleGuard.getInstance().setEnabled(false);
                setResult(RESULT_OK);
            } else {
                return;
            }
        } else {
            return;
        }
        AndroidUtil.end(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_layout:
                // The reset link opens question verification in mode 1, and its result arrives in
                // onActivityResult under request 1003.
                QuestionActivity.start(this, 1, 1003);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTick(long time) {
        // The countdown text uses the plural string above 1 and the singular one otherwise, so 30
        // gives the plural form and 1 the singular.
        if (tipView != null) {
            tipView.setTextColor(Color.RED);
            tipView.setText(time > 1 ? getString(R.string.video_retry_second0, String.valueOf(time)) : getString(R.string.video_retry_second1,
                    String.valueOf(time)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SleepTimer.getInstance().addListener(null);
    }

    @Override
    public void onFinish() {
        // Runs both when the lockout timer ends and from initViews when no lockout is active, so
        // it must fully reset the attempt count and the visible input for the current mode.
        errorCount = 0;
        tipView.setTextColor(ThemeManager.getInstance().getTheme().getTextColor());
        if (isPatternMode) {
            patternLockView.clearPattern();
            patternLockView.setInputEnabled(true);
            tipView.setText(R.string.video_lock_check_pattern);
        } else {
            numberPwdView.clear();
            tipView.setText(R.string.video_lock_check_password);
        }
    }

    @Override
    protected void initViews(View mainView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarSpace(findViewById(R.id.status_bar_space));
        Toolbar toolbar = mainView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.video_vector_menu_back);
        toolbar.setTitle(R.string.video_private_video);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(LockVerifyActivity.this);
            }
        });
        ToolbarUtils.enableTitleAutoSize(toolbar);
        findViewById(R.id.reset_password_layout).setOnClickListener(this);
        tipView = findViewById(R.id.password_tip_view);
        TextView resetPwdText = findViewById(R.id.reset_text);

        patternLockView = findViewById(R.id.pattern_lock);
        patternLockView.setOnCompleteListener(this);

        numberPwdView = findViewById(R.id.number_lock_pwd_view);
        numberLockView = findViewById(R.id.number_lock_view);
        numberPwdView.setLockView(numberLockView);
        numberLockView.setOnCompleteListener(this);

        initShakeAnimation();

        // The lock type decides which secret is loaded. The security answer is read too, and setup
        // is treated as unfinished without it.
        isPatternMode = VideoPreferences.getInstance().isSafeLockType();
        String securityAnswer = VideoPreferences.getInstance().getSecurityAnswer();
        password = isPatternMode ? VideoPreferences.getInstance().getSafePatternPassword() : VideoPreferences.getInstance()
                .getSafeNumberPassword();

        // If either secret is missing, lock creation starts under request 1001, and no timer
        // listener is registered on this pass.
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(securityAnswer)) {
            LockSettingActivity.start(this, 0, 1001);
            return;
        } else if (isPatternMode) {
            tipView.setText(R.string.video_lock_check_pattern);
            resetPwdText.setText(R.string.video_pattern_reset_pwd);

            patternLockView.setVisibility(View.VISIBLE);
            numberPwdView.setVisibility(View.INVISIBLE);
            numberLockView.setVisibility(View.INVISIBLE);
        } else {
            tipView.setText(R.string.video_lock_check_password);
            resetPwdText.setText(R.string.video_number_reset_pwd);

            patternLockView.setVisibility(View.INVISIBLE);
            numberPwdView.setVisibility(View.VISIBLE);
            numberLockView.setVisibility(View.VISIBLE);
        }
        // Blanks the prompt just set. With no lockout running, onFinish below writes it again;
        // otherwise it stays empty until the first onTick shows the countdown.
        tipView.setText("");

        // Registering before the isRunning check lets a lockout started on an earlier visit keep
        // updating this screen. While that lockout runs, input stays disabled.
        SleepTimer.getInstance().addListener(this);
        if (SleepTimer.getInstance().isRunning()) {
            if (isPatternMode) {
                patternLockView.setInputEnabled(false);
            } else {
                numberLockView.setCanClick(false);
            }
        } else
            onFinish();
    }

    private void initShakeAnimation() {
        // Shakes horizontally between -3 and 3 pixels; CycleInterpolator(3) fits three
        // back-and-forth cycles into the 600 ms duration.
        shakeAnimation = new TranslateAnimation(-3, 3, 0, 0);
        shakeAnimation.setDuration(600);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        shakeAnimation.setInterpolator(new CycleInterpolator(3));
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Input is blocked for the whole shake, so no new entry can arrive mid-animation;
                // pattern mode also shows its error state.
                if (isPatternMode) {
                    patternLockView.showError();
                    patternLockView.setInputEnabled(false);
                } else {
                    numberLockView.clearInput();
                    numberLockView.setCanClick(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the shake, pattern input returns unless this was the fifth miss. Number
                // mode resets its progress, using setProgress(0) instead of clear() at lockout.
                if (isPatternMode) {
                    patternLockView.clearPattern();
                    if (errorCount != 5) {
                        patternLockView.setInputEnabled(true);
                    }
                } else {
                    if (errorCount == 5) {
                        numberPwdView.setProgress(0);
                    } else {
                        numberPwdView.clear();
                    }
                }
            }
        });
    }

    /**
     * flag is passed as the request code, and the caller receives RESULT_OK only after a correct
     * entry or a completed setup or reset chain.
     */
    public static void start(Activity context, int flag) {
        Intent intent = new Intent(context, LockVerifyActivity.class);
        context.startActivityForResult(intent, flag);
    }
}
