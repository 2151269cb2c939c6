/*
 * Draws a filled dot at every second unit vector, placed baseRadius plus level times amplitude
 * from the centre.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.effect.BaseEffect;

import com.prisario.music.view.effect.EffectView;

/**
 * One dot per bar around the centre, pushed outward by the data; louder dots are larger.
 */
public class DotEffect extends BaseEffect {

    public DotEffect(Context context, EffectView effectView) {
        super(context, effectView);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        float dot = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.FILL);
        // Stepping by two leaves a gap between neighbouring dots.
        for (int i = 0; i < unitVectors.length; i += 2) {
            float level = level(i);
            float radius = baseRadius + level * amplitude;
            // The dot radius starts at the paint's stroke width and grows with the level: a width
            // of 4 and a level of 0.5 give 6.
            canvas.drawCircle(cx + unitVectors[i].x * radius, cy + unitVectors[i].y * radius, dot * (1 + level), paint);
        }
    }
}
