/*
 * Watches the phone call state and reports each change between idle and in-call to the audio focus
 * listener. Changes can arrive from the PhoneStateListener and from the phone-state broadcast;
 * both compare against callStateOn, so a change is forwarded once even if both fire.
 * startListening and stopListening turn both sources on and off together, and reports go out only
 * while listening.
 */
package audio.focus;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import util.Logger;
import util.ReceiverUtils;

public class TelephoneStateHelper {

    private final Context context;
    private final TelephonyManager telephonyManager;
    /**
     * Last seen in-call state; seeded in the constructor so the first event reports only a real
     * change.
     */
    private boolean callStateOn;
    protected final AudioManager.OnAudioFocusChangeListener focusListener;
    private boolean listening;
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            boolean inCall = isInCall();
            if (Logger.debug) {
                Log.e("TelephoneStateHelper", "onCallStateChanged callStateOn:" + inCall);
            }

            if (callStateOn != inCall) {
                callStateOn = inCall;
                // The state is still recorded when not listening, so a later start does not report
                // a stale change.
                if (listening) {
                    // Custom focus-change codes: -100 when a call starts, -101 when it ends.
                    focusListener.onAudioFocusChange(inCall ? -100 : -101);
                }
            }
        }
    };

    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean inCall = isInCall();
            if (Logger.debug) {
                Log.e("TelephoneStateHelper", "onReceive callStateOn:" + inCall);
            }

            if (callStateOn != inCall) {
                callStateOn = inCall;
                if (listening) {
                    focusListener.onAudioFocusChange(inCall ? -100 : -101);
                }
            }
        }
    };

    public TelephoneStateHelper(Context context, AudioManager.OnAudioFocusChangeListener listener) {
        this.context = context;
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.focusListener = listener;
        this.callStateOn = isInCall();
    }

    @SuppressLint("MissingPermission")
    private boolean isInCall() {
        // From API 31 the per-subscription call state is read; any exception is logged and taken
        // as not in a call.
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                return telephonyManager.getCallStateForSubscription() != TelephonyManager.CALL_STATE_IDLE;
            } catch (Exception e) {
                Logger.logError(getClass().getSimpleName(), e);
                return false;
            }
        } else {
            return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
        }
    }

    public void startListening() {
        // Guarded by listening so the receiver is never registered twice.
        if (!listening) {
            listening = true;
            IntentFilter intentFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            ReceiverUtils.registerReceiver(this.context, this.callStateReceiver, intentFilter, true);

            // A failure here is only logged; listening stays true and the broadcast receiver still
            // reports changes.
            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception e) {
                Logger.logError(getClass().getSimpleName(), e);
            }
        }
    }

    public void stopListening() {
        // The guard keeps unregisterReceiver from running on a receiver that was never registered
        // or was already removed.
        if (listening) {
            listening = false;
            context.unregisterReceiver(callStateReceiver);

            try {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                Logger.logError(getClass().getSimpleName(), e);
            }
        }
    }
}
