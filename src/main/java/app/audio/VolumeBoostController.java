package app.audio;

import android.media.audiofx.LoudnessEnhancer;

import audio.AudioSessionHolder;

import util.Logger;

/**
 * Raises the video player's loudness above the system maximum. The boost is a share of the
 * maximum volume (0..1); a full boost adds MAX_GAIN_MB millibels through a LoudnessEnhancer on
 * the player's audio session.
 */
public class VolumeBoostController {
    private static final int MAX_GAIN_MB = 1000;
    private static final VolumeBoostController instance = new VolumeBoostController();
    private float boost;
    private boolean enabled;
    private LoudnessEnhancer enhancer;
    private int enhancerSession;

    public static VolumeBoostController getInstance() {
        return instance;
    }

    public float getBoost() {
        return boost;
    }

    public void setBoost(float boost, boolean apply) {
        this.boost = Math.max(0f, Math.min(1f, boost));
        if (apply) {
            apply();
        }
    }

    public void setBoostEnabled(boolean enabled, boolean apply) {
        this.enabled = enabled;
        if (apply) {
            apply();
        }
    }

    /** Attaches to the current session, making a new enhancer when the session changed. */
    private void apply() {
        int session = AudioSessionHolder.getInstance().getSessionId();
        try {
            if (enhancer != null && enhancerSession != session) {
                enhancer.release();
                enhancer = null;
            }
            if (enhancer == null) {
                if (!enabled || session == 0) {
                    return;
                }
                enhancer = new LoudnessEnhancer(session);
                enhancerSession = session;
            }
            enhancer.setTargetGain((int) (boost * MAX_GAIN_MB));
            enhancer.setEnabled(enabled);
        } catch (RuntimeException e) {
            Logger.e("VolumeBoostController", e);
            if (enhancer != null) {
                enhancer.release();
            }
            enhancer = null;
        }
    }
}
