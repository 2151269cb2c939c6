/*
 * Checks OverlaySettings persistence. The second argument of each setter decides whether the value
 * is stored, and a fresh instance sees stored values once it calls load. reset restores the
 * defaults and stores them, while leaving the overlay enabled.
 */
package overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class OverlaySettingsTest {

    @Before
    public void setUp() {
        // Settings storage needs the application context to be set first.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedValuesComeBackOnLoadAndUnsavedOnesDoNot() {
        OverlaySettings settings = new OverlaySettings();
        settings.setOverlayEnabled(true, true);
        settings.setGravity(Gravity.START, true);
        settings.setOffsetY(0.25f, true);
        // The test expects an alpha of 2 to come back as 1, so alpha is capped at 1.
        settings.setAlpha(2f, true);
        // Not stored, so a loaded instance keeps the default width ratio of 1.
        settings.setWidthRatio(0.1f, false);

        OverlaySettings loaded = new OverlaySettings();
        loaded.load();
        assertTrue(loaded.isOverlayEnabled());
        assertEquals(Gravity.START, loaded.getGravity());
        assertEquals(0.25f, loaded.getOffsetY(), 0f);
        assertEquals(1f, loaded.getAlpha(), 0f);
        assertEquals(1f, loaded.getWidthRatio(), 0f);
    }

    @Test
    public void resetRestoresAndStoresDefaultsButKeepsTheWindowOn() {
        OverlaySettings settings = new OverlaySettings();
        settings.setOverlayEnabled(true, true);
        settings.setTextScale(0.9f, true);
        settings.setGravity(Gravity.START, true);
        settings.reset();
        assertTrue(settings.isOverlayEnabled());

        OverlaySettings loaded = new OverlaySettings();
        loaded.load();
        assertTrue(loaded.isOverlayEnabled());
        // After reset, the stored text scale is the default 0.5 and the gravity is CENTER.
        assertEquals(0.5f, loaded.getTextScale(), 0f);
        assertEquals(Gravity.CENTER, loaded.getGravity());
    }
}
