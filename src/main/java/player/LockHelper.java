package player;

import android.content.Context;

/**
 * The lock screen side of the player.
 */
public class LockHelper {

    /** Opens the app's lock screen activity. */
    public interface LockOpener {
        void openLockActivity(Context context);
    }
}
