/*
 * Target for a MediaPlayer's video output, identified by an integer type.
 */
package playback;

import android.media.MediaPlayer;

public interface VideoSink {
    int getType();

    void attachTo(MediaPlayer mediaPlayer);

    void detachFrom(MediaPlayer mediaPlayer);
}
