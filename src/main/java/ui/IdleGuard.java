/*
 * Holds a process-wide flag, true by default, that callers can clear with setEnabled(false). For
 * updateState, a state of 0 sets the flag again at once, or 60 seconds later when the safe-lock
 * mode is 1. Any other state cancels a pending delayed reset.
 */
package ui;

import android.os.Handler;

import app.hide.VideoPreferences;

public class IdleGuard {
    private static IdleGuard instance = null;
    private boolean enabled = true;
    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            enabled = true;
        }
    };
    /**
     * Handler() binds to the looper of the creating thread, so getInstance() must first run on a
     * thread that has one.
     */
    private Handler handler = new Handler();

    private IdleGuard() {
    }

    public static IdleGuard getInstance() {
        synchronized (IdleGuard.class) {
            if (instance == null) {
                instance = new IdleGuard();
            }
            return instance;
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void updateState(int state) {
        if (state == 0) {
            int safeLockMode = VideoPreferences.getInstance().getSafeLockMode();
            if (safeLockMode == 1) {
                handler.postDelayed(resetRunnable, 60000L);
            } else {
                enabled = true;
            }
        } else {
            handler.removeCallbacks(resetRunnable);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
