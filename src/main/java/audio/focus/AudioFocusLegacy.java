package audio.focus;

import android.content.Context;
import android.media.AudioManager;

/**
 * Pre-API-26 path using the listener-based focus calls.
 */
public class AudioFocusLegacy extends AudioFocusBase {
    public AudioFocusLegacy(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void abandonFocus() {
        AudioManager audioManager = this.audioManager;
        // Abandons by listener, so it must be the same listener used in the request.
        audioManager.abandonAudioFocus(this.focusListener);
    }

    @Override
    public int requestFocusFromSystem() {
        AudioManager audioManager = this.audioManager;
        return audioManager.requestAudioFocus(this.focusListener, 3, 1);
    }
}
