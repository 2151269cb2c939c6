/*
 * Turns a ReplayGain tag, a mode and two preamp values into a linear scale factor, which getGain
 * multiplies by a separate volume. Every setter except setVolume recomputes the scale through
 * updateGain and returns whether the effective value changed, so callers can skip re-applying gain
 * when nothing moved.
 */
package replaygain;

import app.replaygain.ReplayGain;

import util.FloatUtil;

public class GainController {
    private ReplayGain source;
    private float preampWithTag;
    private float preampWithoutTag;

    private float appliedScale = 1.0F;
    private float volume = 1.0F;
    /**
     * 0 means off, 1 uses track gain and 2 album gain; any other value, or a null source, leaves
     * the gain at 0 dB, a scale of 1.
     */
    private int mode = 0;

    private boolean updateGain() {
        float gainDb = 0;
        switch (mode) {
            case 0:
                break;
            case 1:
                if (source == null) {

                } else if (!source.hasTrackGain()) {
                    gainDb = preampWithoutTag;
                } else {
                    gainDb = source.getTrackGain() + preampWithTag;
                }
                break;
            case 2:
                if (source == null) {

                } else if (!source.hasAlbumGain()) {
                    gainDb = preampWithoutTag;
                } else {
                    gainDb = source.getAlbumGain() + preampWithTag;
                }
                break;
        }
        // Below -23 dB the output is muted, and cuts use the decibel formula, so -6 dB gives about
        // 0.50. Boosts instead grow as 1 plus the square root of gainDb/23, capped at 2, so +5.75
        // dB gives 1.5.
        float scale;
        // 静音区间设为0
        if (gainDb < -23F) {
            scale = 0;
        } else if (gainDb < 0) {
            scale = (float) Math.pow(10, gainDb / 20F);
        } else if (gainDb == 0) {
            scale = 1;
        } else {
            float percent = gainDb / 23F;
            percent = Math.min(1, percent);
            scale = (float) (1 + Math.sqrt(percent));
        }
        if (FloatUtil.isEqual(appliedScale, scale)) {
            return false;
        }
        this.appliedScale = scale;
        return true;
    }

    public ReplayGain getSource() {
        return source;
    }

    public float getGain() {
        return appliedScale * volume;
    }

    public boolean isGainEnabled() {
        return mode != 0;
    }

    public boolean isAttenuated() {
        return !FloatUtil.isEqual(getGain(), 1F);
    }

    public boolean setPreampWithTag(float preamp) {
        this.preampWithTag = preamp;
        return updateGain();
    }

    public boolean setPreampWithoutTag(float preampWithoutTag) {
        this.preampWithoutTag = preampWithoutTag;
        return updateGain();
    }

    public boolean setSource(ReplayGain source) {
        this.source = source;
        return updateGain();
    }

    public boolean setMode(int mode) {
        this.mode = mode;
        // Also reports a change when gain is switched on with no source yet, even if the scale
        // stayed the same.
        return updateGain() || (this.mode != 0 && this.source == null);
    }

    public boolean setVolume(float volume) {
        if (FloatUtil.isEqual(this.volume, volume)) {
            return false;
        }
        this.volume = volume;
        return true;
    }

}
