package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

import theme.Theme;

/**
 * The chosen theme is stored when it is set and is what a new start of the app loads: a preset by
 * name, and the dark theme with every value it was saved with.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePersistenceTest {

    /** A manager as a new start of the app makes it (the singleton outlives Robolectric's app). */
    private static ThemeManager restarted() throws Exception {
        Constructor<ThemeManager> constructor = ThemeManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    @Test
    public void chosenPresetIsLoadedAgain() throws Exception {
        restarted().setTheme(new ThemeThree());

        Theme loaded = restarted().getTheme();
        assertTrue(loaded instanceof ThemeThree);
        assertEquals(new ThemeThree().getPrimaryColor(), loaded.getPrimaryColor());
    }

    @Test
    public void darkThemeComesBackWithItsValues() throws Exception {
        ThemeBase dark = ThemeBase.createTheme("theme_seven").copyWithType(99);
        restarted().setTheme(dark);

        ThemeBase loaded = (ThemeBase) restarted().getTheme();
        assertTrue(loaded instanceof DarkTheme);
        assertEquals(dark.getThemeName(), loaded.getThemeName());
        assertEquals(dark.getPrimaryColor(), loaded.getPrimaryColor());
        assertEquals(dark.getAccentColor(), loaded.getAccentColor());
        assertEquals(dark.getBottomControlBackgroundName(), loaded.getBottomControlBackgroundName());
    }
}
