/*
 * Starts MainTestActivity under Robolectric, then applies two themes in turn through the
 * ThemeManager singleton. After each switch it checks the progress SeekBar's private thumbColor
 * field against getThemeColor and the volume label's text colour against getVolumeTextColor.
 */
package app.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.prisario.music.activity.MainTestActivity;
import com.prisario.music.view.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import app.theme.ThemeBase;
import app.theme.ThemeManager;
import app.theme.ThemeSeven;
import app.theme.ThemeTwo;
import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

/** Picking another theme recolours the player's seek bar and volume label. */
@RunWith(RobolectricTestRunner.class)
public class PlayerThemeTest {

    @Test
    public void switchingThemesRecoloursSeekBarAndVolumeLabel() throws Exception {
        AppContext.getAppState().setReady(true);
        MainTestActivity activity = Robolectric.buildActivity(MainTestActivity.class).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.music_play_progress);
        TextView volume = activity.findViewById(R.id.main_volume_text);
        // The test reads thumbColor by reflection because it has no getter; renaming that field
        // makes getDeclaredField throw NoSuchFieldException.
        Field thumb = SeekBar.class.getDeclaredField("thumbColor");
        thumb.setAccessible(true);

        // Two themes run in sequence, so the second pair of checks proves the views change again
        // after an earlier switch.
        for (ThemeBase theme : new ThemeBase[]{new ThemeTwo(), new ThemeSeven()}) {
            ThemeManager.getInstance().setTheme(theme);
            assertEquals(theme.getThemeColor(), thumb.getInt(seekBar));
            assertEquals(theme.getVolumeTextColor(), volume.getCurrentTextColor());
        }
    }
}
