package event;

/**
 * The subtitle colour, size or visibility changed; the player reads the new values from the settings.
 */
public class SubtitleSettingEvent {

    public static SubtitleSettingEvent obtain() {
        return new SubtitleSettingEvent();
    }

    public static SubtitleSettingEvent create() {
        return obtain();
    }
}
