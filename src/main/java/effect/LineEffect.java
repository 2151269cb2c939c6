/*
 * Draws one line per unit vector, starting on the circle of baseRadius and pointing outward.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;

import app.effect.BaseEffect;

import com.prisario.music.view.effect.EffectView;

/**
 * Lines pointing outward from the centre circle, each as long as its bar's data.
 */
public class LineEffect extends BaseEffect {

    public LineEffect(Context context, EffectView effectView) {
        super(context, effectView);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        for (int i = 0; i < unitVectors.length; i++) {
            // The extra pixel keeps a line visible when its level is zero; with baseRadius 100,
            // level 0.5 and amplitude 40, a line runs from 100 to 121.
            float end = baseRadius + level(i) * amplitude + 1;
            canvas.drawLine(cx + unitVectors[i].x * baseRadius, cy + unitVectors[i].y * baseRadius,
                    cx + unitVectors[i].x * end, cy + unitVectors[i].y * end, paint);
        }
    }
}
