package com.prisario.mediaplayer.equalizer;

import java.util.Arrays;

/**
 * A video equalizer setting: its name, its index and the levels of the five bands in millibels
 * (-1500 to 1500). Index 2 to 11 are the built-in presets, 12 and up the user's saved settings,
 * and -1 a setting changed by hand and not saved.
 */
public class Effect {
    public static final int BAND_COUNT = 5;
    public static final int MAX_LEVEL = 1500;
    private final String presetName;
    private final int presetIndex;
    private final int[] bandLevels;

    public Effect(String presetName, int presetIndex, int[] bandLevels) {
        this.presetName = presetName;
        this.presetIndex = presetIndex;
        this.bandLevels = Arrays.copyOf(bandLevels, BAND_COUNT);
    }

    public String getPresetName() {
        return presetName;
    }

    public int getPresetIndex() {
        return presetIndex;
    }

    public int getBandLevel(int band) {
        return bandLevels[band];
    }

    /**
     * This setting with one band changed, as an unsaved setting under the same name. The level is
     * kept within -1500 to 1500.
     */
    public Effect withBandLevel(int band, int level) {
        int[] levels = Arrays.copyOf(bandLevels, BAND_COUNT);
        levels[band] = Math.max(-MAX_LEVEL, Math.min(MAX_LEVEL, level));
        return new Effect(presetName, -1, levels);
    }
}
