/*
 * Queues one Music with id 7 and a title but no file path, and calls play on the AudioController
 * singleton. It then expects a toast that names the song.
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import com.prisario.music.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerPlayTest {

    @Test
    public void songWithoutAFileIsNamedInTheToast() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        AudioController controller = AudioController.getInstance();
        Music music = new Music(7);
        music.setTitle("Lost Song");
        // queueLoaded is set directly, and the queue is replaced with the single song at index 0,
        // so that song is current when play runs.
        controller.queueLoaded = true;
        controller.playQueue.replaceQueue(Collections.singletonList(music), 0);

        controller.play();
        // The toast appears only after the main looper runs, so the looper is idled before
        // ShadowToast is read.
        ShadowLooper.idleMainLooper();

        assertEquals("Can't play Lost Song", ShadowToast.getTextOfLatestToast());
    }
}
