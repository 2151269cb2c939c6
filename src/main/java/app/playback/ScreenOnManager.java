/*
 * Singleton that reacts when the screen turns on, provided the lock-screen preference was set at
 * registration. On screen-on, the receiver asks a running MusicPlayService to refresh its
 * notification when DeviceUtils reports that need. It then opens LockActivity, but only if
 * lockEnabled is true. start re-registers the receiver against the application and posts a
 * LockScreenEvent to AudioController listeners.
 */
package app.playback;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prisario.music.activity.LockActivity;
import com.prisario.music.service.MusicPlayService;

import events.LockScreenEvent;

import util.AppContext;
import util.DeviceUtils;
import util.ReceiverUtils;

import app.ui.util.MusicPreferences;

public class ScreenOnManager {
    private ScreenOnReceiver receiver;
    private boolean lockEnabled = false;

    /**
     * Double-checked locking creates the single instance lazily on first use.
     */
    public static ScreenOnManager getInstance() {
        if (instance == null) {
            synchronized (ScreenOnManager.class) {
                if (instance == null) {
                    instance = new ScreenOnManager();
                }
            }
        }
        return instance;
    }

    private static ScreenOnManager instance;

    public void start() {
        Application app = AppContext.getInstance().getApplication();
        if (app != null) {
            // Unregistering first drops any old receiver so registration reflects the current
            // preference; with the preference off, no receiver is left registered.
            unregisterScreenReceiver(app);
            registerScreenReceiver(app);
        }
        AudioController.getInstance().notifyListeners(new LockScreenEvent());
    }

    public void registerScreenReceiver(Context context) {
        // A non-null receiver means one is already registered, so repeated calls add no
        // duplicates.
        if (MusicPreferences.getInstance().isLockScreen() && receiver == null) {
            receiver = new ScreenOnReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            ReceiverUtils.registerReceiver(context, receiver, intentFilter, true);
        }
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void unregisterScreenReceiver(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private final class ScreenOnReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            Application app = AppContext.getInstance().getApplication();
            if (app == null) return;
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (DeviceUtils.isNotificationRefreshNeeded()) {
                    if (MusicPlayService.isRunning()) {
                        MusicPlayService.sendAction(app, "ACTION_UPDATE_NOTIFICATION");
                    }
                }
                // lockEnabled gates only the lock screen; the notification refresh above runs
                // regardless.
                if (!lockEnabled) return;
                LockActivity.open(context);
            }
        }
    }
}
