/*
 * Sets a stereo pan on one BASS channel through its pan attribute, writing the stored span when
 * enabled and 0 when disabled; setChannel resets the old channel to 0 before switching.
 */
package app.audio.effect;

import com.un4seen.bass.BASS;

import app.player2.BassErrors;

public class Balance {

  private static boolean enabled;
  private static float span;
  private static int channel;

  public static void setEnabled(boolean enabled) {
    if (Balance.enabled == enabled) {
      return;
    }
    Balance.enabled = enabled;
    apply(enabled);
  }

  public static void setSpan(float span) {
    Balance.span = span;
    apply(enabled);
  }

  public static void setChannel(int channel) {
    apply(false);
    Balance.channel = channel;
    if (enabled && channel != 0) {
      apply(true);
    }
  }

  private static void apply(boolean enabled) {
    if (channel == 0) {
      return;
    }

    float setSpan = enabled ? span : 0F;

    BASS.FloatValue val = new BASS.FloatValue();
    // This value lies above the valid pan range, so if the read leaves it untouched it differs
    // from the target and the write still happens.
    val.value = 2F;
    BASS.BASS_ChannelGetAttribute(channel, BASS.BASS_ATTRIB_PAN, val);
    BassErrors.logLastError("BBalance->getSpan");
    if (val.value != setSpan) {
      BASS.BASS_ChannelSetAttribute(channel, BASS.BASS_ATTRIB_PAN, setSpan);
      BassErrors.logLastError("BBalance->setSpan");
    }
  }
}
