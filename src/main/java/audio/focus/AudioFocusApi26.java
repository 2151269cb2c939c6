/*
 * Requests and abandons audio focus through the AudioFocusRequest API. The request is built once,
 * reused on each later request and dropped on abandon, so the next request builds a fresh one.
 */
package audio.focus;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public class AudioFocusApi26 extends AudioFocusBase {

    private AudioFocusRequest focusRequest;

    public AudioFocusApi26(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        super(context, listener);
    }

    @Override
    public void abandonFocus() {
        // With no stored request there is nothing to abandon, so a second call does nothing.
        if (this.focusRequest != null) {
            this.audioManager.abandonAudioFocusRequest(this.focusRequest);
            this.focusRequest = null;
        }
    }

    @Override
    public int requestFocusFromSystem() {
        if (this.focusRequest == null) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            // Accepting delayed gain means the system may answer with a delayed result instead of
            // a refusal; focus changes arrive at the shared listener.
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(attributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
        }

        return audioManager.requestAudioFocus(this.focusRequest);
    }
}
