/*
 * Draws the data as one closed outline around the view centre: the background goes first, then
 * each unit vector is stretched to baseRadius plus level times amplitude and the points are joined
 * in order.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import app.effect.BaseEffect;

import com.prisario.music.view.effect.EffectView;

/**
 * A closed outline around the centre whose radius at each angle grows with the data there.
 */
public class CircleEffect extends BaseEffect {
    private final Path path = new Path();

    public CircleEffect(Context context, EffectView effectView) {
        super(context, effectView);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        drawBackground(canvas, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        // The path is reused across frames, so the previous frame's points are cleared first.
        path.reset();
        for (int i = 0; i < unitVectors.length; i++) {
            float radius = baseRadius + level(i) * amplitude;
            float x = cx + unitVectors[i].x * radius;
            float y = cy + unitVectors[i].y * radius;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Closing joins the last point back to the first, so the outline has no gap.
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
