package app.video.overlay;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The player window's brightness as a fraction from 0 to 1. While the window follows the system
 * brightness, the system's value is reported.
 */
public class BrightnessHelper {

    public static float getBrightness(Activity activity) {
        float brightness = activity.getWindow().getAttributes().screenBrightness;
        if (brightness >= 0f) {
            return brightness;
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
        } catch (Settings.SettingNotFoundException e) {
            return 0.5f;
        }
    }

    /**
     * Kept at 0.01 or more, so the screen never turns fully dark.
     */
    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        attributes.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
        activity.getWindow().setAttributes(attributes);
    }
}
