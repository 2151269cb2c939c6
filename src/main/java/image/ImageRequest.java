package image;

import com.prisario.mediaplayer.entity.MediaItem;

/**
 * How ImageLoader shows a video list item's picture: a frame of the video (or an audio item's
 * embedded cover), the drawable shown while loading and on failure, rounded corners and a
 * cross-fade, both on unless turned off.
 */
public class ImageRequest {
    private final Object model;
    private int placeholder;
    private boolean rounded = true;
    private boolean fade = true;

    public ImageRequest(MediaItem item) {
        this(item == null ? null : item.getPath());
    }

    protected ImageRequest(Object model) {
        this.model = model;
    }

    public Object getModel() {
        return model;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public boolean isRounded() {
        return rounded;
    }

    public boolean isFade() {
        return fade;
    }

    public ImageRequest placeholder(int placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageRequest setPlaceholder(int placeholder) {
        return placeholder(placeholder);
    }

    public ImageRequest setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    public ImageRequest setFade(boolean fade) {
        this.fade = fade;
        return this;
    }
}
