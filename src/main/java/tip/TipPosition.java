package tip;

import android.view.Gravity;

/** Where a tip sits in the activity's content: a gravity and a vertical offset in pixels. */
public class TipPosition {
    int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    int offsetY;

    public TipPosition setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public TipPosition setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }
}
