/*
 * Plays a generated 30-second WAV through AudioController and then drives EqualizerDataHelper. The
 * effects placed on BASS channels are read back through that class's private effects map. One test
 * checks that a band gain adds peaking EQ effects and that a preset group adds more. It also
 * checks that a rebuilt helper reads the group back from stored preferences and that switching the
 * group off leaves no effects. The other test checks that turning the virtualizer setting on
 * notifies TempoEffects listeners.
 */
package app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.equalizer.EffectGroupFactory;
import app.audio.effect.TempoEffects;
import app.equalizer.EqualizerDataHelper;

import com.prisario.music.entity.Music;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import editor.WavFiles;
import util.AppContext;

/** The equalizer and an effect group reach the BASS channel of the song that plays, and the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerOnPlayingSongTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Ten rounds each run the main looper and then sleep 30 ms, so effect changes made on the
     * player thread land before effects are read.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
    }

    /** The types of the effects on the stand-in's channels, with each peaking EQ's gain read back. */
    @SuppressWarnings("unchecked")
    private static List<String> effects() throws Exception {
        Field field = BASS.class.getDeclaredField("effects");
        field.setAccessible(true);
        List<String> found = new ArrayList<>();
        // Each map key is an effect handle. When BASS_FXGetParameters fills the peaking EQ
        // structure, its band and gain are recorded; any other handle is recorded as plain fx.
        for (int handle : ((Map<Integer, ?>) field.get(null)).keySet()) {
            BASS_FX.BASS_BFX_PEAKEQ eq = new BASS_FX.BASS_BFX_PEAKEQ();
            if (BASS.BASS_FXGetParameters(handle, eq)) {
                found.add("eq" + eq.lBand + "=" + eq.fGain);
            } else {
                found.add("fx");
            }
        }
        return found;
    }

    /** The helper as a new start of the app makes it, from the stored preferences. */
    public static EqualizerDataHelper freshHelper() throws Exception {
        Field instance = EqualizerDataHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Both the instance and the initialized flag are cleared, so getInstance builds a new
        // helper as it would on a first call.
        instance.set(null, null);
        Field initialized = EqualizerDataHelper.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        return EqualizerDataHelper.getInstance();
    }

    @Test
    public void bandGainAndGroupReachThePlayingChannelAndOffRemovesThem() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AppContext.getAppState().setReady(true);
        Music music = new Music(7);
        music.setTitle("Song");
        // 8000 Hz mono with 8000 * 30 samples gives 30 seconds, so the song is still playing while
        // the effects are checked.
        music.setPath(WavFiles.write(folder.newFile("song.wav"), 8000, 1, 8000 * 30).getAbsolutePath());
        AudioController controller = AudioController.getInstance();
        controller.queueLoaded = true;
        controller.playQueue.replaceQueue(Collections.singletonList(music), 0);
        controller.play();
        settle();
        assertTrue(controller.isPlaying());

        EqualizerDataHelper helper = freshHelper();
        helper.setEqualizerOn(true);
        // Setting band 2 to 3 is pinned to ten effects on the channels, one of which reports band
        // 6 with gain 0.6.
        helper.setBandGain(RuntimeEnvironment.getApplication(), 2, 3f);
        settle();
        List<String> fx = effects();
        assertEquals(10, fx.size());
        // The list itself is the failure message, so a mismatch shows every effect found.
        assertTrue(fx.toString(), fx.contains("eq6=0.6"));

        // 3D rotate: the custom equalizer, reverb and rotation.
        helper.selectGroup(EffectGroupFactory.createPresetGroup(RuntimeEnvironment.getApplication(), -2), true);
        helper.switchGroup(true, true);
        settle();
        assertEquals(12, effects().size());

        // The next start reads the same group back, switched on.
        helper = freshHelper();
        assertEquals(-2, helper.getCurrentGroup().getId());
        assertTrue(helper.isEffectGroupEnabled());

        // Switching the group off must remove every effect, the equalizer set earlier included.
        helper.switchGroup(false, true);
        settle();
        assertEquals(Collections.emptyList(), effects());
    }

    @Test
    public void tempoSwitchedOnReachesTheTempoListeners() throws Exception {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AppContext.getAppState().setReady(true);
        boolean[] heard = {false};
        // A lambda cannot assign a local variable, so the last enabled flag goes into a
        // one-element array.
        TempoEffects.TempoListener listener = (enabled, tempo, pitch) -> heard[0] = enabled;
        TempoEffects.addListener(listener);
        // The flag is cleared after registration, so only a call caused by setVirtualizerOn below
        // can pass the assertion.
        heard[0] = false;
        // The tone screen's speed box: the tempo effect is switched on on the player thread.
        freshHelper().setVirtualizerOn(true);
        settle();
        // The listener is removed before the assertion, so a failure does not leave it on the
        // static listener list.
        TempoEffects.removeListener(listener);
        assertTrue(heard[0]);
    }
}
