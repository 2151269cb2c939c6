/*
 * Checks that EqualizerPreferences values written by one instance are read by a new one, and that
 * an int and a float stored under the same key "band" are kept apart.
 */
package preference;

import static org.junit.Assert.assertEquals;

import app.equalizer.EqualizerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void valuesPersistAcrossInstancesAndTypesDoNotCollide() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        EqualizerPreferences writer = new EqualizerPreferences();
        writer.putInt("band", 7);
        // The test expects this float not to replace the int stored under the same key.
        writer.putFloat("band", 0.5f);

        EqualizerPreferences reader = new EqualizerPreferences();
        assertEquals(7, reader.getInt("band", 0));
        assertEquals(0.5f, reader.getFloat("band", 0f), 0f);
    }
}
