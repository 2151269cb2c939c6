package event;

/**
 * The video page style changed; the main screen shows the fragment for the new style.
 */
public class VideoStyleEvent {
    private final int style;

    public VideoStyleEvent(int style) {
        this.style = style;
    }

    public int getStyle() {
        return this.style;
    }
}
