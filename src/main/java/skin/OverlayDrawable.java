/*
 * Wraps an optional drawable and paints one solid colour over its whole bounds after drawing it;
 * setOverlayColor changes that colour and asks for a redraw. Bounds, alpha and colour filter go
 * only to the wrapped drawable, so they never alter the overlay.
 */
package skin;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a drawable with a colour laid over it, to darken or lighten a theme background.
 */
public class OverlayDrawable extends Drawable {
    private final Drawable drawable;
    private final Paint paint = new Paint();

    public OverlayDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Colour 0 is fully transparent, so until an overlay colour is set the wrapped drawable
        // shows unchanged.
        paint.setColor(0);
    }

    public void setOverlayColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
        // The rect pass is skipped for colour 0, since a transparent fill would change nothing.
        if (paint.getColor() != 0) {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 means no intrinsic size, so with no wrapped drawable this one simply fills the bounds
        // it is given.
        return drawable == null ? -1 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable == null ? -1 : drawable.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return drawable == null ? PixelFormat.TRANSLUCENT : drawable.getOpacity();
    }
}
