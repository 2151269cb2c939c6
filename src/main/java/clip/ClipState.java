package clip;

import android.graphics.Canvas;

import java.lang.ref.WeakReference;

/**
 * Saves the state of one canvas before a child is clipped, so the clip can be undone with
 * restoreToCount.
 */
public class ClipState {
    private final WeakReference<Canvas> canvas;

    ClipState(Canvas canvas) {
        this.canvas = new WeakReference<>(canvas);
    }

    public boolean matches(Canvas canvas) {
        return this.canvas.get() == canvas;
    }

    /** Saves the canvas and returns the count to restore to. */
    public int getSaveCount() {
        Canvas c = canvas.get();
        return c == null ? 1 : c.save();
    }
}
