/*
 * Wraps a PreferenceStore named by PREFERENCE_NAME and appends a type suffix to every key: _b for
 * booleans, _f for floats and _i for ints. One key can therefore hold one value of each type:
 * putInt("x", 1) writes x_i, while getBoolean("x", false) reads x_b.
 */
package app.equalizer;

import preference.PreferenceStore;

public class EqualizerPreferences {

    private final PreferenceStore preferences = new PreferenceStore(EqualizerPreferences.PREFERENCE_NAME);

    private static final String PREFERENCE_NAME = "preference_equalizer";

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key + "_b", defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return this.preferences.getFloat(key + "_f", defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key + "_i", defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        this.preferences.putBoolean(key + "_b", value);
    }

    public void putFloat(String key, float value) {
        this.preferences.putFloat(key + "_f", value);
    }

    public void putInt(String key, int value) {
        this.preferences.putInt(key + "_i", value);
    }
}
