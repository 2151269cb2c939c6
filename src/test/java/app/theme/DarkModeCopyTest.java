package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class DarkModeCopyTest {

    @Test
    public void darkCopyKeepsNameAndColourSoSwitchingBackRestoresThePreset() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        ThemeBase preset = ThemeBase.createTheme("theme_fives");
        assertTrue(preset instanceof ThemeFive);
        assertTrue(ThemeBase.createTheme("no_such_theme") instanceof ThemeOne);

        ThemeBase dark = preset.copyWithType(99);
        assertTrue(dark instanceof DarkTheme);
        assertEquals(99, dark.getType());
        assertEquals(preset.getThemeName(), dark.getThemeName());
        assertEquals(preset.getPrimaryColor(), dark.getPrimaryColor());
        assertTrue(preset.equals(dark));

        ThemeBase back = dark.copyWithType(1);
        assertTrue(back instanceof ThemeFive);
        assertEquals(preset.getTitleColor(), back.getTitleColor());
    }
}
