/*
 * Collects a tip's message, style and position through chained setters that return this; TipShower
 * reads these package-private fields directly when it builds the view.
 */
package tip;

import android.app.Activity;

/** A short message to show over an activity, with its style and position. */
public class TipBuilder {
    final Activity activity;
    String message;
    TipStyle style = new TipStyle();
    TipPosition position = new TipPosition();
    /**
     * None of the setters touch this, so a tip stays up 2000 ms before TipShower removes it.
     */
    long duration = 2000;

    public TipBuilder(Activity activity) {
        this.activity = activity;
    }

    public TipBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public TipBuilder setStyle(TipStyle style) {
        this.style = style;
        return this;
    }

    public TipBuilder setPosition(TipPosition position) {
        this.position = position;
        return this;
    }
}
