/*
 * Reacts to app-wide service state changes. It turns playback side services on when the first
 * client appears and off when the last one leaves. After every event it also updates desktop
 * lyrics and the lyric loader. Types 1, 7 and 8 refresh the overlay before the shared counting
 * step, and type 5 schedules a position save when nothing is bound.
 */
package app.playback;

import com.prisario.music.model.player.module.HeadsetPlugController;

import com.prisario.music.service.MusicPlayService;

import desklrc.DeskLrcManager;

import app.equalizer.EqualizerDataHelper;

import app.lyric.LyricLoader;

import overlay.OverlayManager;

import app.ui.util.MusicPreferences;

import app.scan.MusicScanManager;

import util.AppContext;

/**
 * `clientCount` holds the count seen at the last type 1, 6, 7 or 8 event. Setup runs only on 0→1
 * and teardown only on 1→0, so a jump such as 0→2 does neither.
 */
public class HeadsetAudioListener implements AppContext.ProcessExitListener {

    private int clientCount;

    @Override
    public void onServiceStateChanged(AppContext.ServiceState serviceState) {
        switch (serviceState.getType()) {
            case 1:
            case 7:
            case 8:
                OverlayManager.getInstance().refresh();
                // fall through
            case 6: {
                // clients plus the running play service
                int count = serviceState.getClientCount() + (MusicPlayService.isServiceRunning() ? 1 : 0);
                // Setup turns on shake detection only if the shake-to-change preference is set.
                if (clientCount == 0 && count == 1) {
                    AudioHelper.getInstance().registerMediaButton();
                    ShakeDetector.getInstance().setListening(MusicPreferences.getInstance().isShakeChangeMusic());
                    HeadsetPlugController.getInstance().register();
                    MusicScanManager.getInstance().register(AppContext.getInstance().getContext());
                } else if (clientCount == 1 && count == 0) {
                    ShakeDetector.getInstance().setListening(false);
                    HeadsetPlugController.getInstance().unregister();
                    AudioHelper.getInstance().unregisterMediaButton();
                    // Teardown also gives up audio focus, drops pending equalizer data and cancels
                    // the sleep timer.
                    AudioHelper.getInstance().releaseFocus();
                    MusicScanManager.getInstance().unregister(AppContext.getInstance().getContext());
                    EqualizerDataHelper.getInstance().clearPending();
                    SleepTimer.getInstance().cancel();
                }
                // The count is stored even when no transition fired, so later events compare
                // against the latest value.
                clientCount = count;
                break;
            }
            case 5:
                if (serviceState.getBoundCount() == 0) {
                    AudioController.getInstance().savePositionLater();
                }
                break;
            default:
                break;
        }
        // Desktop lyrics are active only while something is running and nothing is bound, for
        // example bound 0 and running 1.
        boolean desk = serviceState.getBoundCount() < 1 && serviceState.getRunningCount() > 0;
        DeskLrcManager.getInstance().setActive(desk);
        LyricLoader.getInstance().onServiceStateChanged(serviceState);
    }
}
