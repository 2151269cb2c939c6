/*
 * Tests BassPlayerSource on the BASS library as loaded in tests. A generated WAV is prepared, and
 * its duration and position are read while the main looper's clock is advanced. Completions are
 * counted through the complete listener. prepare returns 0 on success and 2 for a missing file,
 * and a failed prepare or a finished track leaves channel 0.
 */
package app.player2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prisario.music.entity.Music;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import editor.WavFiles;

/** Playing a track on the BASS stand-in: prepare, play, pause, and the end of the track. */
@RunWith(RobolectricTestRunner.class)
public class BassPlayerSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each prepared source's complete listener increments this counter. JUnit makes a new test
     * instance per method, so it starts at 0 in every test.
     */
    private int completions;

    private BassPlayerSource prepared(int seconds) throws Exception {
        // 8000 Hz mono writes 8000 samples a second, so seconds is the track length; 3 gives the
        // 3000 ms duration checked below.
        File file = WavFiles.write(folder.newFile("track.wav"), 8000, 1, 8000 * seconds);
        Music music = new Music();
        music.setPath(file.getAbsolutePath());
        BassPlayerSource source = new BassPlayerSource();
        source.setMusic(music);
        source.setCompleteListener(s -> completions++);
        assertEquals(0, source.prepare());
        return source;
    }

    @Test
    public void playPauseAndTheEndOfTheTrack() throws Exception {
        BassPlayerSource source = prepared(3);
        assertEquals(3000, source.getDuration());

        source.start();
        assertTrue(source.isActive());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1000, source.getPosition());

        source.pause();
        assertFalse(source.isActive());
        // Five seconds of looper time while paused must neither move the position nor complete the
        // track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1000, source.getPosition());
        assertEquals(0, completions);

        source.start();
        // From position 1000, the remaining 2000 ms plus a 100 ms margin ends the track exactly
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(1, completions);
        assertFalse(source.isActive());
    }

    @Test
    public void seekingIntoTheLastSecondCompletesTheTrack() throws Exception {
        BassPlayerSource source = prepared(3);
        source.seekTo(1500);
        assertEquals(1500, source.getPosition());
        assertEquals(0, completions);
        // A seek to 2200 ms lands within the last second of the 3000 ms track. It completes the
        // track at once and releases the channel, whereas the seek to 1500 did not.
        source.seekTo(2200);
        assertEquals(1, completions);
        assertEquals(0, source.getChannel());
    }

    @Test
    public void aMissingFileFailsToPrepare() {
        Music music = new Music();
        music.setPath(new File(folder.getRoot(), "gone.mp3").getAbsolutePath());
        BassPlayerSource source = new BassPlayerSource();
        source.setMusic(music);
        assertEquals(2, source.prepare());
        assertEquals(0, source.getChannel());
    }
}
