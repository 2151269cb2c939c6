/*
 * Checks that turning a preset theme into the dark theme and back loses nothing needed to restore
 * it. copyWithType(99) must give a DarkTheme that keeps the preset's name and colours, and
 * copyWithType(1) must give back the preset's own class. The second test makes the same switch
 * through the settings screen's dark mode row. It polls until the ThemeManager singleton holds a
 * type-99 theme, and it resets that singleton before and after so no other test inherits its
 * theme.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prisario.music.activity.ActivitySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.scan.MusicPlayJobTest;
import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class DarkModeCopyTest {

    @Test
    public void darkCopyKeepsNameAndColourSoSwitchingBackRestoresThePreset() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        // createTheme picks the class from the name given; the next assert expects an unknown name
        // to fall back to ThemeOne rather than yield null.
        ThemeBase preset = ThemeBase.createTheme("theme_fives");
        assertTrue(preset instanceof ThemeFive);
        assertTrue(ThemeBase.createTheme("no_such_theme") instanceof ThemeOne);

        ThemeBase dark = preset.copyWithType(99);
        assertTrue(dark instanceof DarkTheme);
        assertEquals(99, dark.getType());
        assertEquals(preset.getThemeName(), dark.getThemeName());
        assertEquals(preset.getPrimaryColor(), dark.getPrimaryColor());
        // The copy must compare equal to its preset even though its class and its type (99)
        // differ.
        assertTrue(preset.equals(dark));

        // Type 1 must rebuild the preset class, here ThemeFive, with the preset's title colour,
        // and not another DarkTheme.
        ThemeBase back = dark.copyWithType(1);
        assertTrue(back instanceof ThemeFive);
        assertEquals(preset.getTitleColor(), back.getTitleColor());
    }

    /** The settings screen's dark mode row keeps the preset's accent and secondary colours. */
    @Test
    public void darkModeRowKeepsThePresetsAccentAndSecondaryColours() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AppContext.getAppState().setReady(true);
        // Clears the manager's instance field, so the screen sees the preset set below and not a
        // theme left by an earlier test.
        MusicPlayJobTest.reset(ThemeManager.class, "instance");
        ThemeBase preset = new ThemeSeven();
        ThemeManager.getInstance().setTheme(preset);
        ActivitySetting screen = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        screen.findViewById(R.id.preference_dark_mode).performClick();
        // The switch is made on a background thread and applied on the main one.
        for (int i = 0; i < 50 && ThemeManager.getInstance().getCurrentTheme().getType() != 99; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // If the roughly one-second wait ran out, this is still the preset, and the type assert
        // fails.
        ThemeBase dark = (ThemeBase) ThemeManager.getInstance().getCurrentTheme();
        // Later tests load their theme afresh.
        MusicPlayJobTest.reset(ThemeManager.class, "instance");
        assertEquals(99, dark.getType());
        assertEquals(preset.getAccentColor(), dark.getAccentColor());
        assertEquals(preset.getSecondaryColor(), dark.getSecondaryColor());
    }
}
