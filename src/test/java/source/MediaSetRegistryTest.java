/*
 * Saves a PlaySource of type 2 and then steps through MediaSetRegistry.getNext, saving each step,
 * to check the names, icons and types the registry reports for its sources.
 */
package source;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import audio.mediaplayer.ipod.musicplayer.R;
import util.AppContext;

@RunWith(RobolectricTestRunner.class)
public class MediaSetRegistryTest {

    @Test
    public void savedSourceStartsTheQueuesAndTheCycleGoesRound() {
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        MediaSetRegistry.save(new PlaySource(2));
        assertEquals(2, MediaSetRegistry.getPlaylistSource().getType());
        assertEquals(R.string.shuffle, MediaSetRegistry.getName(MediaSetRegistry.getShuffleSource()));
        // After four saved steps the shuffle source is back at type 2, so the cycle returns to its
        // start in four steps.
        for (int i = 0; i < 4; i++) {
            MediaSetRegistry.save(MediaSetRegistry.getNext());
        }
        assertEquals(2, MediaSetRegistry.typeOf(MediaSetRegistry.getShuffleSource()));
        // One step past the start, the playlist source shows the loop-single icon.
        MediaSetRegistry.save(MediaSetRegistry.getNext());
        assertEquals(R.drawable.vector_mode_loop_single, MediaSetRegistry.getIcon(MediaSetRegistry.getPlaylistSource()));
    }
}
