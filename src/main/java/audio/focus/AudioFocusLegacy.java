/*
 * Requests and abandons audio focus through the listener-based AudioManager calls, asking for full
 * gain on the music stream.
 */
package audio.focus;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusLegacy extends AudioFocusBase {
    public AudioFocusLegacy(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void abandonFocus() {
        // The same listener object passed when requesting identifies which focus request is
        // abandoned.
        this.audioManager.abandonAudioFocus(this.focusListener);
    }

    @Override
    public int requestFocusFromSystem() {
        return this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}
