/*
 * Reads and writes the play-source type in AppSettings, wrapping it in PlaySource, and maps each
 * type to a label string and an icon drawable. Types run 0 to 3, and a null source counts as type
 * 1.
 */
package source;

import audio.mediaplayer.ipod.musicplayer.R;

import settings.AppSettings;

/**
 * The play sources of the video queues: the saved one, the next in the cycle, and their labels.
 */
public class MediaSetRegistry {
    /**
     * The number of types in the cycle; getNext wraps round with it.
     */
    private static final int COUNT = 4;

    public static PlaySource getPlaylistSource() {
        return new PlaySource(AppSettings.getInstance().getPlaySourceType());
    }

    public static PlaySource getShuffleSource() {
        // Returns the saved source, the same as getPlaylistSource.
        return getPlaylistSource();
    }

    /** The source after the saved one: repeat all, in order, shuffle, repeat one, and round. */
    public static PlaySource getNext() {
        // Example: saved type 3 gives (3 + 1) % 4 = 0, back to repeat all.
        return new PlaySource((AppSettings.getInstance().getPlaySourceType() + 1) % COUNT);
    }

    public static PlaySource getDefaultSource() {
        return getNext();
    }

    public static void save(PlaySource source) {
        AppSettings.getInstance().setPlaySourceType(source.getType());
    }

    public static int typeOf(PlaySource source) {
        // A null source is read as type 1, the in-order mode.
        return source == null ? 1 : source.getType();
    }

    public static int getName(PlaySource source) {
        switch (typeOf(source)) {
            case 0:
                return R.string.loop_all;
            case 2:
                return R.string.shuffle;
            case 3:
                return R.string.loop_single;
            // Type 1 and any value outside 0 to 3 share the no-repeat label.
            default:
                return R.string.loop_off;
        }
    }

    public static int getSourceName(PlaySource source) {
        return getName(source);
    }

    public static int getIcon(PlaySource source) {
        switch (typeOf(source)) {
            case 0:
                return R.drawable.vector_mode_loop_all;
            case 2:
                return R.drawable.vector_mode_random_on;
            case 3:
                return R.drawable.vector_mode_loop_single;
            default:
                return R.drawable.vector_mode_order;
        }
    }

    public static int getSourceIcon(PlaySource source) {
        return getIcon(source);
    }
}
