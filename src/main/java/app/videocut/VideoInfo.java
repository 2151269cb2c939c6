package app.videocut;

/**
 * A video's size, rotation in degrees and duration in milliseconds, as its metadata gives them.
 */
public class VideoInfo {
    private int width;
    private int height;
    private int rotation;
    private int duration;

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
