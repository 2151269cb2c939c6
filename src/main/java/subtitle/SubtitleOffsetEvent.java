package subtitle;

/**
 * The current item's subtitle offset changed; the player re-syncs the subtitle to its position.
 */
public class SubtitleOffsetEvent {

    public static SubtitleOffsetEvent obtain() {
        return new SubtitleOffsetEvent();
    }

    public static SubtitleOffsetEvent create() {
        return obtain();
    }
}
