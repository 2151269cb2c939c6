package tip;

/** Look of a tip: background colour, corner radius and padding in pixels, text colour. */
public class TipStyle {
    int backgroundColor = 0xFF262626;
    float cornerRadius;
    int padding;
    int textColor = 0xFFFFFFFF;

    public TipStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public TipStyle setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public TipStyle setPadding(int padding) {
        this.padding = padding;
        return this;
    }
}
