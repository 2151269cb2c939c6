/*
 * Fills a shape rising from the bottom edge, through barCount points spread evenly across the
 * width.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.effect.BaseEffect;

import com.prisario.music.view.effect.EffectView;

/**
 * A filled band rising from the bottom edge with the data, its shape sliding sideways over time.
 */
public class FlowEffect extends BaseEffect {
    private final Path path = new Path();

    public FlowEffect(Context context, EffectView effectView) {
        super(context, effectView);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        path.reset();
        // Starting and ending on the bottom edge closes the shape along it, so the fill covers the
        // area under the line.
        path.moveTo(0, height);
        for (int i = 0; i < barCount; i++) {
            // The first point sits at 0 and the last at width.
            float x = width * i / (float) (barCount - 1);
            // Reading level at i + frameIndex shifts the shape sideways as frameIndex changes; a
            // level of 1 reaches half the height.
            path.lineTo(x, height - level(i + frameIndex) * height / 2f);
        }
        path.lineTo(width, height);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(160);
        canvas.drawPath(path, paint);
    }
}
