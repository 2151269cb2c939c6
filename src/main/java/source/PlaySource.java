package source;

/**
 * How a video queue moves on: 0 repeat all, 1 in order, 2 shuffle, 3 repeat one.
 */
public class PlaySource {
    private final int type;

    public PlaySource(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
