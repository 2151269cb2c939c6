/*
 * Holds the shared tempo and pitch settings, each kept in 0..1, and turns them into BASS_FX
 * tempo-percent and pitch-semitone attributes on one channel. The setters store their values and
 * call applyBassEffect, which writes 0 and 0 when the effect is off and writes only attributes
 * whose value changed. Listeners are kept in a list that is locked on itself; setEnabled and
 * setTempoAndPitch then report the state to them on the main thread. createEffect builds a
 * TempoEffect from a 1-based preset index.
 */
package app.audio.effect;

import android.content.Context;
import android.util.Log;

import audio.mediaplayer.ipod.musicplayer.R;

import app.player2.BassErrors;
import app.progress.Interpolation;

import com.prisario.music.entity.TempoEffect;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

import executor.BackgroundExecutor;
import util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TempoEffects {

    /**
     * Each preset is {tempo, pitch} in the 0..1 range; PRESET_1 maps to tempo 0 and pitch 0, which
     * is neutral.
     */
    public static final float[] PRESET_1 = {0.5f, 0.5f};
    public static final float[] PRESET_2 = {0.625f, 0.183f};
    public static final float[] PRESET_3 = {0.60425f, 0.25f};
    public static final float[] PRESET_4 = {0.5835f, 0.292f};
    public static final float[] PRESET_5 = {0.5f, 0.415f};
    public static final float[] PRESET_6 = {0.54185f, 0.375f};
    public static final float[] PRESET_7 = {0.52075f, 0.5f};
    public static final float[] PRESET_8 = {0.5f, 0.584f};
    public static final float[] PRESET_9 = {0.5f, 0.583f};
    public static final float[] PRESET_10 = {0.125f, 0.75f};
    public static final float[] PRESET_11 = {0.0835f, 0.834f};
    public static final float[] PRESET_12 = {0.0415f, 0.917f};
    public static final float[] PRESET_13 = {0.0f, 1.0f};
    /**
     * The position in this array plus one is the preset index that createEffect accepts.
     */
    public static final float[][] PRESETS =
            {PRESET_1, PRESET_2, PRESET_3, PRESET_4, PRESET_5, PRESET_6, PRESET_7,
                    PRESET_8, PRESET_9, PRESET_10, PRESET_11, PRESET_12, PRESET_13};
    private static boolean enabled;
    private static int channel;
    private static float tempo;
    private static float pitch;
    private static final List<TempoListener> listeners = new ArrayList<>();

    public static void addListener(TempoListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
            // A new listener gets the current state at once, on the caller's thread, rather than
            // through notifyListeners.
            listener.onTempoChanged(enabled, tempo, pitch);
        }
    }

    public static TempoEffect createEffect(Context context, int index) {
        TempoEffect tempoEffect = new TempoEffect();
        // Any index outside 1..PRESETS.length, such as 0, yields id 1 with the user-defined name
        // and PRESET_1 values.
        if (index < 1 || index > PRESETS.length) {
            tempoEffect.setId(1);
            tempoEffect.setName(context.getResources().getString(R.string.equalizer_effect_user_defined));
            tempoEffect.setTempo(PRESETS[0][0]);
            tempoEffect.setPitch(PRESETS[0][1]);
        } else {
            String[] presets = context.getResources().getStringArray(R.array.tempo_preset);
            tempoEffect.setId(index);
            // The tempo_preset string array is read with the same 0-based offset as PRESETS.
            tempoEffect.setName(presets[index - 1]);
            tempoEffect.setTempo(PRESETS[index - 1][0]);
            tempoEffect.setPitch(PRESETS[index - 1][1]);
        }
        return tempoEffect;
    }

    public static void notifyListeners() {
        // Listeners are called only from the main thread; from any other thread the call is posted
        // to the main thread through BackgroundExecutor.post, which calls this method again.
        if (BackgroundExecutor.isMainThread()) {
            synchronized (listeners) {
                for (TempoListener listener : listeners) {
                    if (listener != null) {
                        listener.onTempoChanged(enabled, tempo, pitch);
                    }
                }
            }
        } else {
            BackgroundExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
    }

    private static float lerp(float t, float a, float b) {
        return (b - a) * t + a;
    }

    public static void removeListener(TempoListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public static void setEnabled(boolean enabled) {
        if (TempoEffects.enabled != enabled) {
            TempoEffects.enabled = enabled;
            applyBassEffect(enabled);
        }
        // Listeners are notified even when the enabled state did not change.
        notifyListeners();
    }

    public static void setChannel(int channel) {
        // The old channel is reset to tempo 0 and pitch 0 before the channel field is replaced.
        applyBassEffect(false);
        TempoEffects.channel = channel;
        if (enabled && channel != 0) {
            applyBassEffect(true);
        }
    }

    public static void setTempoAndPitch(float tempoValue, float pitchValue) {
        tempo = tempoValue;
        pitch = pitchValue;
        applyBassEffect(enabled);
        notifyListeners();
    }

    private static void applyBassEffect(boolean on) {
        if (channel == 0) {
            return;
        }
        if (Logger.enabled) {
            Log.e("BTempo", "updateBassEffect :" + tempo);
        }
        // These locals hide the fields and stay 0 when off, so turning the effect off writes
        // neutral values.
        float tempo = 0;
        float pitch = 0;
        if (on) {
            // A tempo of exactly 0.5 takes neither branch and stays 0; below it, inverseLerp over
            // 0..0.5 is mapped to -50..0, and above it the excess over 0.5 is mapped to 0..100.
            if (TempoEffects.tempo < 0.5f) {
                tempo = Interpolation.inverseLerp(0, 0.5f, TempoEffects.tempo);
                tempo = lerp(tempo, -50, 0);
            } else if (TempoEffects.tempo > 0.5f) {
                tempo = Interpolation.inverseLerp(0, 0.5f, TempoEffects.tempo - 0.5f);
                tempo = lerp(tempo, 0, 100);
            }
            pitch = TempoEffects.pitch;
            // For example, a pitch of 0.75 gives lerp(0.75, -12, 12) = 6.
            pitch = lerp(pitch, -12, +12);
        }

        BASS.FloatValue before = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, before);
        BassErrors.logLastError("BTempo->getTempo");
        if (Logger.enabled) {
            Log.e("BTempo", "temp->before:" + before.value + " after:" + tempo);
        }
        if (Float.compare(tempo, before.value) != 0) {
            BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, tempo);
            BassErrors.logLastError("BTempo->setTempo");
        }

        // The same FloatValue is reused to read the current pitch after the tempo comparison is
        // finished.
        BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, before);
        BassErrors.logLastError("BTempo->getPitch");
        if (Logger.enabled) {
            Log.e("BTempo", "pitch->before:" + before.value + " after:" + TempoEffects.pitch);
        }
        if (Float.compare(pitch, before.value) != 0) {
            BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, pitch);
            BassErrors.logLastError("BTempo->setPitch");
        }
    }

    /**
     * Receives the stored 0..1 tempo and pitch, not the mapped BASS values.
     */
    public interface TempoListener {
        void onTempoChanged(boolean enabled, float tempo, float pitch);
    }
}
