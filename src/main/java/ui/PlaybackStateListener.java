/*
 * Passes the count of service states of type 2 or 5 to IdleGuard, so a count of 0 resets its flag.
 */
package ui;

import util.AppContext;

public class PlaybackStateListener implements AppContext.ProcessExitListener {
    @Override
    public void onServiceStateChanged(AppContext.ServiceState state) {
        if (state.getType() == 2 || state.getType() == 5) {
            IdleGuard.getInstance().updateState(state.getCount());
        }
    }
}
