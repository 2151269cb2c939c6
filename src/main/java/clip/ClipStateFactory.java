package clip;

import android.graphics.Canvas;

/**
 * Makes the ClipState for the canvas a layout draws its children on.
 */
public class ClipStateFactory {

    public ClipState create(Canvas canvas) {
        return new ClipState(canvas);
    }
}
