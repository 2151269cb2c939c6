/*
 * Callback that passes its stored value to GainController.setVolume and reports whether the volume
 * changed; setPreamp alters what the next apply sends.
 */
package replaygain;

import util.Callback;

public class PreampUpdater implements Callback<GainController> {
    private float preamp;

    public PreampUpdater(float preamp) {
        this.preamp = preamp;
    }

    @Override
    public boolean apply(GainController controller) {
        return controller.setVolume(preamp);
    }

    public void setPreamp(float preamp) {
        this.preamp = preamp;
    }

}
