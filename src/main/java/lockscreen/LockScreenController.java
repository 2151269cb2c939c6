/*
 * Lets an activity show above the lock screen and runs a once-a-minute clock readout for it.
 * enable() sets layout and system UI flags on the window, asks the platform to show the activity
 * while the device is locked, and makes the window background transparent. When the keyguard is
 * not secure, it also asks the platform to dismiss it. startTicking() sends the formatted date and
 * time to the single TimeListener through a main-looper handler until stopTicking() is called.
 */
package lockscreen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.ScreenOnManager;

import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;

import com.prisario.music.activity.base.BaseActivity;
import com.lb.library.AndroidUtil;

import dialog.DialogBuilder;
import dialog.DialogManager;

import util.Logger;
import util.WindowUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockScreenController {
    private final BaseActivity activity;
    private final DateFormat dateFormat;
    private final DateFormat timeFormat;
    private TimeListener timeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself 60 seconds ahead before doing anything else, so the ticks go on even
     * while no listener is set.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 60000L);
            if (timeListener != null) {
                Date now = new Date(System.currentTimeMillis());
                timeListener.onTimeChanged(
                        dateFormat.format(now),
                        timeFormat.format(now)
                );
            }
        }
    };

    /**
     * timeFormatMode 1 forces 24-hour time, 2 follows the device setting, and any other value
     * gives 12-hour time. The "hh:mm" pattern has no AM/PM marker. Both formats use the default
     * locale.
     */
    public LockScreenController(BaseActivity activity, int timeFormatMode) {
        this.activity = activity;
        boolean is24Hour = false;
        if (timeFormatMode == 2) {
            is24Hour = android.text.format.DateFormat.is24HourFormat(activity);
        } else if (timeFormatMode == 1) {
            is24Hour = true;
        }
        this.dateFormat = new SimpleDateFormat(activity.getString(R.string.date_format), Locale.getDefault());
        this.timeFormat = new SimpleDateFormat(is24Hour ? "HH:mm" : "hh:mm", Locale.getDefault());
    }

    /**
     * API 27 and later use setShowWhenLocked and older releases add the matching window flag. From
     * API 26 on, dismissal is requested only for a non-secure keyguard, and any exception is
     * logged instead of thrown.
     */
    private void applyLockScreenFlags() {
        if (Build.VERSION.SDK_INT >= 27) {
            activity.setShowWhenLocked(true);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                KeyguardManager keyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
                if (!keyguardManager.isKeyguardSecure()) {
                    keyguardManager.requestDismissKeyguard(activity, null);
                }
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * A null window is ignored, which lets callers pass a dialog window directly. From API 22 on,
     * the window draws its own transparent status bar. Older releases fall back to the translucent
     * status flag.
     */
    public static void applyWindowFlags(Window window) {
        if (window != null) {
            if (Build.VERSION.SDK_INT >= 22) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            WindowManager.LayoutParams attrs = window.getAttributes();
            // Hide the navigation bar with a stable, immersive layout
            attrs.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // The changed systemUiVisibility takes effect only once the attributes are set back on
            // the window.
            window.setAttributes(attrs);
        }
    }

    /**
     * The positive button turns the lock screen preference off, starts ScreenOnManager, ends the
     * activity through AndroidUtil.end and then dismisses the dialog.
     */
    public static void showLockDialog(android.app.Activity activity) {
        DialogBuilder.CardConfig options = ConfigFactory.createCardOptions(activity);
        options.title = activity.getString(R.string.lock_dialog_title);
        options.message = activity.getString(R.string.lock_dialog_msg);
        options.negativeText = activity.getString(R.string.cancel);
        options.positiveText = activity.getString(R.string.turn_off);
        options.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MusicPreferences.getInstance().setLockScreen(false);
                ScreenOnManager.getInstance().start();
                AndroidUtil.end(activity);
                dialog.dismiss();
            }
        };
        DialogManager dialog = DialogBuilder.create(activity, options);
        // Gives the dialog window the same full-screen flags that enable() gives the activity
        // window.
        applyWindowFlags(dialog.getWindow());
        dialog.show();
    }

    public void enable() {
        WindowUtil.prepare(this.activity);
        applyWindowFlags(this.activity.getWindow());
        applyLockScreenFlags();
        this.activity.getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    public void dismissDialog() {
        DialogManager.dismissAll();
    }

    /**
     * Repeats only the show-when-locked and keyguard step of enable(), leaving the layout flags
     * and the background alone.
     */
    public void reapplyFlags() {
        applyLockScreenFlags();
    }

    /**
     * delay is the time left until the next whole minute. At 45,000 ms past a minute, 60000 -
     * 45000 gives 15000 ms. run() is then called directly, so the listener gets the current time
     * at once.
     */
    public void startTicking() {
        long delay = 60000L - (System.currentTimeMillis() % 60000L);
        handler.removeCallbacks(tickRunnable);
        handler.postDelayed(tickRunnable, delay);
        tickRunnable.run();
    }

    public void stopTicking() {
        handler.removeCallbacks(tickRunnable);
    }

    /**
     * Only one listener is kept and a new one replaces the old one. A null listener silences the
     * ticks but does not stop them.
     */
    public void setTimeListener(TimeListener listener) {
        this.timeListener = listener;
    }
}
