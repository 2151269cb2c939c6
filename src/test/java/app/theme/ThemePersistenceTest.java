package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityThemeGuide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

import audio.mediaplayer.ipod.musicplayer.R;
import theme.Theme;
import util.AppContext;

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
    public void themeTappedInTheGuideIsTheOneSet() throws Exception {
        AppContext.getAppState().setReady(true);
        ActivityThemeGuide guide = Robolectric.buildActivity(ActivityThemeGuide.class).setup().get();
        RecyclerView thumbs = guide.findViewById(R.id.theme_recycle_view);
        thumbs.measure(0, 0);
        thumbs.layout(0, 0, 1080, 200);
        thumbs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.theme_start).performClick();

        assertTrue(ThemeManager.getInstance().getTheme() instanceof ThemeFour);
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
