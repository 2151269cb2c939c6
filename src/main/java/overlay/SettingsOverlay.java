package overlay;

import android.content.res.Configuration;

import com.prisario.video.activity.VideoPlayActivity;

import app.video.list.PlayerMenuFragment;

/**
 * The player's settings panel: the player menu (brightness, volume, sleep, aspect ratio and more),
 * opened in the controller container on the back stack, so Back closes it.
 */
public class SettingsOverlay {
    private final VideoPlayActivity activity;

    public SettingsOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    public void show() {
        if (!isShowing()) {
            activity.changeFragment(new PlayerMenuFragment(), true);
        }
    }

    public void hide() {
        if (isShowing()) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    public boolean isShowing() {
        return activity.getControllerFragment() instanceof PlayerMenuFragment;
    }

    /** The panel's fragment follows the activity's lifecycle, so there is nothing to register. */
    public void register() {
    }

    public void unregister() {
    }

    /** The activity itself reopens the menu for a new orientation. */
    public void onConfigurationChanged(Configuration configuration) {
    }
}
