/*
 * Holds a white Paint, an empty Rect and a width, height and corner radius in pixels, all set up
 * in the constructor.
 */
package drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class PaintedRect {
    private int widthPx;
    private int heightPx;
    private int radiusPx;
    private Paint paint;
    private Rect rect;


    public PaintedRect(int widthPx, int heightPx, int radiusPx) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        rect = new Rect();
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.radiusPx = radiusPx;
    }
}
