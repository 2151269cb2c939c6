package sound;

/**
 * The centre frequencies of the video equalizer's five bands, as shown under each band.
 */
public class BandLabels {
    private static final String[] LABELS = {"60Hz", "230Hz", "910Hz", "3.6kHz", "14kHz"};

    public static String get(int band) {
        return LABELS[band];
    }
}
