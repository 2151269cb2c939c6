/*
 * Callback that loads the replay gain mode and both preamp values from MusicPreferences into a
 * GainController, each defaulting to 0, and always returns false, discarding the change flags the
 * setters report.
 */
package replaygain;

import app.ui.util.MusicPreferences;

import preference.PreferenceStore;

import util.Callback;

public class ReplayGainConfigurator implements Callback<GainController> {

    @Override
    public boolean apply(GainController controller) {
        PreferenceStore preferences = MusicPreferences.getInstance();
        controller.setMode(preferences.getInt("replay_gain_mode", 0));

        controller.setPreampWithTag(preferences.getFloat("preamp_with_tag", 0));

        controller.setPreampWithoutTag(preferences.getFloat("preamp_without_tag", 0));

        return false;
    }

}
