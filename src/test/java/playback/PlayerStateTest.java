/*
 * Checks that PlayerState.update keeps only the audio entries from an array of
 * MediaPlayer.TrackInfo, maps each audio index to its track number, and follows the selected
 * track. TrackInfo has no public constructor, so track builds one by reflection from a type and a
 * MediaFormat carrying a language.
 */
package playback;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class PlayerStateTest {

    private static MediaPlayer.TrackInfo track(int type, String language) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_LANGUAGE, language);
        // Calls TrackInfo's (int, MediaFormat) constructor by reflection.
        return ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo.class,
                ClassParameter.from(int.class, type), ClassParameter.from(MediaFormat.class, format));
    }

    @Test
    public void audioIndexesMapToTrackNumbersAndFollowTheCurrentTrack() {
        PlayerState state = new PlayerState();
        // Tracks 0 to 3 are video, audio, timed text and audio, so the audio tracks are 1 and 3.
        // The selected track 3 is audio index 1.
        state.update(new MediaPlayer.TrackInfo[]{
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, "und"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "eng"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, "eng"),
                track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, "fre")}, 3);

        assertEquals(2, state.getAudioTrackCount());
        assertEquals(3, state.getAudioIndex(1));
        assertEquals("fre", state.getAudioTrack(1).getLanguage());
        assertEquals(1, state.getCurrentAudioIndex());
        assertEquals(3, state.getSelectedTrack());

        // Track 1 is audio index 0. Track 0 is video, which gives -1.
        state.setCurrentTrack(1);
        assertEquals(0, state.getCurrentAudioIndex());
        state.setCurrentTrack(0);
        assertEquals(-1, state.getCurrentAudioIndex());
    }
}
