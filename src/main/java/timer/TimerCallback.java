package timer;

import android.content.Context;

/**
 * Told when a sleep timer is set, with its length.
 */
public interface TimerCallback {
    void onTimerSet(Context context, long delayMillis);
}
