/*
 * Checks that AppContext, once initialised with the application, follows a Robolectric activity
 * through its lifecycle, keeping the activity count and current activity, and that the IdleGuard
 * turned off here is turned on again once the last activity stops.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ui.IdleGuard;
import ui.PlaybackStateListener;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Test
    public void followsActivitiesAndReenablesGuardWhenLastOneStops() {
        AppContext appContext = AppContext.getInstance();
        appContext.init(RuntimeEnvironment.getApplication());
        appContext.addListener(new PlaybackStateListener());
        // The guard starts disabled, so the later assertTrue passes only if stopping the last
        // activity enabled it.
        IdleGuard.getInstance().setEnabled(false);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, appContext.getActivityCount());
        assertSame(controller.get(), appContext.getCurrentActivity());
        assertFalse(IdleGuard.getInstance().isEnabled());

        // The guard is checked after stop and before destroy, so stopping, not destroying, is what
        // must turn it on.
        controller.pause().stop();
        assertTrue(IdleGuard.getInstance().isEnabled());

        controller.destroy();
        assertEquals(0, appContext.getActivityCount());
        assertNull(appContext.getCurrentActivity());
    }
}
