/*
 * Sets the app up when it starts and tears its services down at exit. initialize runs the startup
 * hooks, fixes the debug flag, registers the headset and playback listeners with AppContext,
 * installs the crash handler, preloads the theme and gives PermissionHelper its lock checker.
 * stopServices only shuts AppContext and the playback controller down. shutdownServices also arms
 * a listener that ends the whole process once AppContext reports no bound or started services,
 * then finishes the activities and stops both audio controllers.
 */
package app.dialog;

import android.app.Application;
import android.os.Process;

import com.lb.library.AndroidUtil;

import permission.PermissionHelper;

import app.theme.ThemeManager;
import app.ui.util.AdHelper;
import app.ui.util.MusicPreferences;


import app.playback.AudioController;
import app.playback.HeadsetAudioListener;


import startup.AppStartup;

import ui.PlaybackStateListener;

import util.AppContext;
import util.AppCrashHandler;
import util.Logger;

public class AppInitializer implements AppContext.LifecycleCallback {

    /**
     * Registered only by shutdownServices, so the process-kill check runs only after shutdown has
     * started; it then runs on each later service state change.
     */
    private final AppContext.ProcessExitListener exitListener = new AppContext.ProcessExitListener() {
        @Override
        public void onServiceStateChanged(AppContext.ServiceState state) {
            // Kill the process once nothing is bound or started any more.
            if (state.getBoundCount() + state.getStartedCount() == 0) {
                Process.killProcess(Process.myPid());
            }
        }
    };

    @Override
    public void initialize(Application application) {
        AppStartup.run();
        // Debug is forced off here, so the next line passes false to AppContext and the check
        // below always installs the crash handler.
        Logger.debug = false;
        AndroidUtil.init(application, 757384408);
        AppContext.getInstance().setDebugMode(Logger.debug);
        AppContext.getInstance().addListener(new HeadsetAudioListener());
        AppContext.getInstance().addListener(new PlaybackStateListener());

        if (!Logger.debug) {
            AppCrashHandler.getInstance().init(application);
        }

        AdHelper.onAdResume(application);
        // Loads the stored theme once, before the first screen asks for it.
        ThemeManager.getInstance().getTheme();
        // PermissionHelper asks this checker whether it is locked; the answer is simply the
        // current isUseEnglish preference, read fresh on each call.
        PermissionHelper.setLockChecker(new PermissionHelper.LockChecker() {
            @Override
            public boolean isLocked() {
                return MusicPreferences.getInstance().isUseEnglish();
            }
        });
    }

    public void stopServices() {
        AppContext.getInstance().shutdown();
        AudioController.getInstance().stop();
    }

    public void shutdownServices() {
        // The exit listener is added before activities are finished and players stopped, so the
        // service state changes those calls cause reach it.
        AppContext.getInstance().addListener(this.exitListener);
        AppContext.getInstance().finishActivitiesAndReport();
        AudioController.getInstance().stop();
        // This is a second controller of the same simple name in app.player, distinct from the
        // app.playback one stopped on the line above.
        app.player.AudioController.getInstance().stopPlaybackAndExit();
    }
}
