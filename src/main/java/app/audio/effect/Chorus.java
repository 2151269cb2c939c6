/*
 * Drives one DirectX 8 chorus effect on a BASS channel from static state: the stored parameters,
 * an on/off flag and the target channel. setParams and setPreset update holder.params and call
 * apply. apply attaches the effect when it is enabled and a channel is known, rereads the live
 * parameters and writes only when they differ, and removes the effect when it is disabled.
 * Switching channels first detaches the effect from the old one, because the stored handle is tied
 * to the channel it was created on.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;

import app.player2.BassErrors;

public class Chorus {

  private static final EffectHolder<BASS.BASS_DX8_CHORUS> holder =
      new EffectHolder<BASS.BASS_DX8_CHORUS>(new BASS.BASS_DX8_CHORUS());

  static {
    // These starting values are used if apply runs before any call to setParams or setPreset.
    holder.params.fWetDryMix = 50.0f;
    holder.params.fDepth = 10.0f;
    holder.params.fFeedback = 25.0f;
    holder.params.fFrequency = 1.1f;
    holder.params.lWaveform = 1;
    holder.params.fDelay = 16.0f;
    holder.params.lPhase = 3;
  }

  private static boolean enabled;
  private static int channel;

  /**
   * Compares all seven fields; the floats go through Float.compare, so NaN matches NaN while 0.0
   * and -0.0 count as different.
   */
  private static boolean paramsEqual(BASS.BASS_DX8_CHORUS a, Object b) {
    if (a == b) {
      return true;
    }
    if (b == null || a.getClass() != b.getClass()) {
      return false;
    }
    BASS.BASS_DX8_CHORUS chorus = (BASS.BASS_DX8_CHORUS) b;
    if (Float.compare(chorus.fWetDryMix, a.fWetDryMix) != 0) {
      return false;
    }
    if (Float.compare(chorus.fDepth, a.fDepth) != 0) {
      return false;
    }
    if (Float.compare(chorus.fFeedback, a.fFeedback) != 0) {
      return false;
    }
    if (Float.compare(chorus.fFrequency, a.fFrequency) != 0) {
      return false;
    }
    if (chorus.lWaveform != a.lWaveform) {
      return false;
    }
    if (Float.compare(chorus.fDelay, a.fDelay) != 0) {
      return false;
    }
    return chorus.lPhase == a.lPhase;
  }

  public static void setParams(
      float fWetDryMix, float fDepth, float fFeedback, float fFrequency,
      int lWaveform, float fDelay, int lPhase) {
    holder.params.fWetDryMix = fWetDryMix;
    holder.params.fDepth = fDepth;
    holder.params.fFeedback = fFeedback;
    holder.params.fFrequency = fFrequency;
    holder.params.lWaveform = lWaveform;
    holder.params.fDelay = fDelay;
    holder.params.lPhase = lPhase;
    apply(enabled);
  }

  /**
   * Indexes 0 to 7 each fill all seven values before setParams, so none is left unassigned. Any
   * other index disables the chorus without touching the stored parameters. Because setParams runs
   * first, an effect that is already on is updated live and setEnabled(true) returns early. An
   * effect that is off gets attached by setEnabled(true), which pushes the new values.
   */
  public static void setPreset(int preset) {
    float fWetDryMix;
    float fDepth;
    float fFeedback;
    float fFrequency;
    int lWaveform;
    float fDelay;
    int lPhase;
    if (preset == 0) {
      fWetDryMix = 30;
      fDepth = 30;
      fFeedback = 40;
      fFrequency = 3;
      lWaveform = 1;
      fDelay = 0;
      lPhase = 2;
    } else if (preset == 1) {
      fWetDryMix = 55;
      fDepth = 55;
      fFeedback = 75;
      fFrequency = 5;
      lWaveform = 1;
      fDelay = 2;
      lPhase = 0;
    } else if (preset == 2) {
      fWetDryMix = 90;
      fDepth = 60;
      fFeedback = 68;
      fFrequency = 6;
      lWaveform = 0;
      fDelay = 8;
      lPhase = 0;
    } else if (preset == 3) {
      fWetDryMix = 80;
      fDepth = 85;
      fFeedback = 12;
      fFrequency = 8;
      lWaveform = 1;
      fDelay = 5;
      lPhase = 2;
    } else if (preset == 4) {
      fWetDryMix = 86;
      fDepth = 70;
      fFeedback = -70;
      fFrequency = 2;
      lWaveform = 0;
      fDelay = 2;
      lPhase = 0;
    } else if (preset == 7) {
      fWetDryMix = 100;
      fDepth = 83;
      fFeedback = 35;
      fFrequency = 5;
      lWaveform = 0;
      fDelay = 6;
      lPhase = 0;
    } else if (preset == 5) {
      fWetDryMix = 90;
      fDepth = 85;
      fFeedback = 65;
      fFrequency = 7;
      lWaveform = 0;
      fDelay = 4;
      lPhase = 0;
    } else if (preset == 6) {
      fWetDryMix = 55;
      fDepth = 90;
      fFeedback = 8;
      fFrequency = 9;
      lWaveform = 1;
      fDelay = 9;
      lPhase = 2;
    } else {
      setEnabled(false);
      return;
    }
    setParams(fWetDryMix, fDepth, fFeedback, fFrequency, lWaveform, fDelay, lPhase);
    setEnabled(true);
  }

  public static void setEnabled(boolean enabled) {
    if (Chorus.enabled == enabled) {
      return;
    }
    Chorus.enabled = enabled;
    apply(enabled);
  }

  /**
   * Without this removal, handle would stay nonzero, and the next apply(true) would skip attaching
   * and update the effect on the old channel instead.
   */
  public static void setChannel(int channel) {
    apply(false);
    Chorus.channel = channel;
    if (enabled && channel != 0) {
      apply(true);
    }
  }

  private static void apply(boolean enabled) {
    if (enabled) {
      if (channel == 0) {
        return;
      }
      // A failed attach returns 0, so handle stays 0 and a later enabled apply retries it.
      if (holder.handle == 0) {
        holder.handle = BASS.BASS_ChannelSetFX(channel, BASS.BASS_FX_DX8_CHORUS, 0);
        BassErrors.logLastError("BChorus setFX");
      }

      if (holder.handle != 0) {
        BASS.BASS_DX8_CHORUS chorus = new BASS.BASS_DX8_CHORUS();
        BASS.BASS_FXGetParameters(holder.handle, chorus);
        BassErrors.logLastError("BChorus getChorus");
        if (!paramsEqual(chorus, holder.params)) {
          BASS.BASS_FXSetParameters(holder.handle, holder.params);
          BassErrors.logLastError("BChorus setChorus");
        }
      }
    } else if (holder.handle != 0) {
      BASS.BASS_ChannelRemoveFX(channel, holder.handle);
      BassErrors.logLastError("BChorus removeFx");
      holder.handle = 0;
    }
  }
}
