/*
 * Scales a channel's tempo-frequency attribute by a factor from 0.5 to 1.5 chosen by rate, and
 * puts the base value back when turned off. The base sample rate is cached in the shared holder's
 * float value, where a negative value means not yet read, so the first applyTempo on a channel
 * reads it from BASS. The setters call applyTempo, which does nothing while channel is 0 and
 * writes the attribute only when the target differs from what BASS reports.
 */
package app.audio.effect;

import app.player2.BassErrors;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;

public class TempoController {

    private static boolean enabled;
    private static int channel;
    private static float rate;
    /**
     * Its float value caches the channel's base tempo frequency between calls.
     */
    private static final EffectHolder<BASS.FloatValue> tempoHolder = new EffectHolder<>();

    static {
        tempoHolder.params = new BASS.FloatValue();
    }

    public static void setEnabled(boolean enabled) {
        if (TempoController.enabled != enabled) {
            TempoController.enabled = enabled;
            applyTempo(enabled);
        }
    }

    public static void setChannel(int channel) {
        tempoHolder.handle = channel;
        // The old channel gets its cached base rate back; then -1 marks the cached base rate as
        // unknown, so the next applyTempo reads it from the new channel.
        applyTempo(false);
        tempoHolder.params.value = -1;
        TempoController.channel = channel;
        if (enabled && channel != 0) {
            applyTempo(true);
        }
    }

    public static void setRate(float rate) {
        TempoController.rate = rate;
        applyTempo(enabled);
    }

    private static float lerp(float t, float a, float b) {
        return (b - a) * t + a;
    }

    private static void applyTempo(boolean on) {
        if (channel == 0) {
            return;
        }
        BASS.FloatValue freq = tempoHolder.params;
        // The attribute is read only while the cache is negative, so later calls keep scaling from
        // the original base rather than from an already scaled value.
        if (freq.value < 0) {
            BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, freq);
            BassErrors.logLastError("BTempo->getRate");
        }
        float sampleRate = freq.value;
        // A cached value of 0 or below falls back to 44100.
        if (sampleRate <= 0) {
            sampleRate = 44100;
        }
        if (on) {
            // For example, base 44100 and rate 0.25 give a factor of lerp(0.25, 0.5, 1.5) = 0.75,
            // so 33075; the int cast drops any fraction.
            sampleRate = (int) (sampleRate * lerp(rate, 0.5f, 1.5f));
        }

        BASS.FloatValue before = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, before);
        BassErrors.logLastError("BTempo->getTempoFreq");

        // Skipping the write when the value is unchanged avoids a redundant attribute set.
        if (Float.compare(sampleRate, before.value) != 0) {
            BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_FREQ, sampleRate);
            BassErrors.logLastError("BTempo->setTempoFreq");
        }
    }
}
