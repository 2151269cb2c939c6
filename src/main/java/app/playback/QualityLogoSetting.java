/*
 * Holds a process-wide flag for showing quality logos, seeded from preferences. Enabling it on a
 * non-tablet starts the database supplement, and every change then asks the audio controller to
 * announce a queue change.
 */
package app.playback;

import app.database.DatabaseSupplement;

import app.ui.util.MusicPreferences;

import util.DeviceUtils;

public class QualityLogoSetting {

    private static boolean showQualityLogo = MusicPreferences.getInstance().getBoolean("show_quality_logo", false);

    public static void setShowQualityLogo(boolean enabled) {
        showQualityLogo = enabled;
        if (!DeviceUtils.isTablet() && enabled) {
            DatabaseSupplement.getInstance().start(false);
        }
        AudioController.getInstance().notifyQueueChanged();
    }

}
