/*
 * Checks that a TrackMap reports no audio or video until a track index is set, and that it keeps
 * the largest input size it is given: 1 << 20 (1048576) beats 8192.
 */
package app.videocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackMapTest {

    @Test
    public void theSharedBufferFitsTheLargestTrackAndMissingTracksAreSkipped() {
        TrackMap map = new TrackMap();
        assertFalse(map.hasAudio());
        assertFalse(map.hasVideo());

        map.setVideoTrack(0);
        map.setMaxInputSize(1 << 20);
        map.setAudioTrack(1);
        // A smaller size set later must not shrink the stored maximum.
        map.setMaxInputSize(8192);

        assertTrue(map.hasVideo());
        assertTrue(map.hasAudio());
        assertEquals(1 << 20, map.getMaxInputSize());
    }
}
