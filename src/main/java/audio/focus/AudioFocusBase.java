/*
 * Shared audio-focus logic; subclasses only supply the system request and abandon calls.
 * requestFocus marks focus as held, asks the system unless forced, records when a result of 2 came
 * back and starts call-state watching. releaseFocus clears that record, abandons focus only if it
 * was held and stops call-state watching. Both run under the object's lock.
 */
package audio.focus;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import util.Logger;

public abstract class AudioFocusBase {

    protected final AudioManager audioManager;
    protected final AudioManager.OnAudioFocusChangeListener focusListener;

    /**
     * Set only by a request whose result was 2; hasRecentFocus reads it together with
     * focusGrantedTime.
     */
    private boolean focusGranted;
    private long focusGrantedTime;
    /**
     * Marks that a request happened since the last release, so releaseFocus calls abandonFocus at
     * most once per request cycle.
     */
    private boolean focusHeld;
    protected final TelephoneStateHelper telephoneHelper;

    public AudioFocusBase(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusListener = listener;

        // From API 31 no call-state helper is made, so the null checks below skip call watching
        // there.
        if (Build.VERSION.SDK_INT >= 31) {
            this.telephoneHelper = null;
        } else {
            this.telephoneHelper = new TelephoneStateHelper(context, listener);
        }
    }

    public final void releaseFocus() {
        synchronized (this) {
            clearFocusGranted();

            if (focusHeld) {
                focusHeld = false;
                abandonFocus();
            }

            TelephoneStateHelper telephoneStateHelper = this.telephoneHelper;
            if (telephoneStateHelper != null) {
                telephoneStateHelper.stopListening();
            }
        }
    }

    protected abstract void abandonFocus();

    public AudioManager getAudioManager() {
        return audioManager;
    }

    public boolean hasRecentFocus() {
        // True for five minutes (300000 ms) after a recorded grant: granted at elapsed time
        // 1000000 it holds until 1299999, then turns false.
        return focusGranted && SystemClock.elapsedRealtime() - focusGrantedTime < 300000L;
    }

    public final int requestFocus(boolean force) {
        synchronized (this) {
            if (!focusHeld) {
                focusHeld = true;
            }

            // With force the system is not asked, and the result is taken as granted (1).
            int result = force ? AudioManager.AUDIOFOCUS_REQUEST_GRANTED : requestFocusFromSystem();
            // Only a result of 2 records the grant and its time; any other value, including the
            // forced 1, clears the record.
            if (result == 2) {
                focusGranted = true;
                focusGrantedTime = SystemClock.elapsedRealtime();
            } else {
                focusGranted = false;
            }

            if (Logger.debug) {
                Log.e("AudioFocusBase", "requestAudioFocus result:" + result);
            }

            TelephoneStateHelper telephoneStateHelper = this.telephoneHelper;
            if (telephoneStateHelper != null) {
                telephoneStateHelper.startListening();
            }

            return result;
        }
    }

    protected abstract int requestFocusFromSystem();

    public void clearFocusGranted() {
        if (focusGranted) {
            focusGranted = false;
        }
    }
}
