/*
 * Draws a ring whose stroke fades around the circle. The sweep gradient is centered in the bounds
 * and runs from the set color with alpha 0 to the same color with alpha 204, both built through
 * ColorUtils.withAlpha.
 */
package app.progress;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

import app.ui.util.ColorUtils;

public class SweepRingDrawable extends Drawable {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int color;

  public SweepRingDrawable(int ringWidth) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(ringWidth);
    color = Color.WHITE;
  }

  /**
   * Takes effect only at the next bounds change, because the shader is built in onBoundsChange;
   * call it before the drawable is laid out.
   */
  public void setColor(int color) {
    this.color = color;
  }

  @Override
  public void draw(Canvas canvas) {
    final Rect rect = getBounds();
    // The radius keeps the whole stroke inside the bounds: for 100x80 bounds and an 8px stroke it
    // is 40 - 4 = 36.
    float min = Math.min(rect.width(), rect.height()) / 2f - paint.getStrokeWidth() / 2;
    canvas.drawCircle(rect.centerX(), rect.centerY(), min, paint);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    int colorFrom = ColorUtils.withAlpha(color, 0);
    int colorTo = ColorUtils.withAlpha(color, 204);

    final Shader shader = new SweepGradient(bounds.centerX(), bounds.centerY(), colorFrom, colorTo);
    paint.setShader(shader);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }
}
