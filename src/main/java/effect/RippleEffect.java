/*
 * Draws RINGS rings moving outward in turn, plus a centre disc sized by the mean level over
 * barCount bars.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;

import app.effect.BaseEffect;

import com.prisario.music.view.effect.EffectView;

/**
 * Rings that start at the centre circle and spread outward, fading as they go; the centre circle
 * swells with the mean loudness.
 */
public class RippleEffect extends BaseEffect {
    private static final int RINGS = 4;
    private static final int PERIOD = 60;

    public RippleEffect(Context context, EffectView effectView) {
        super(context, effectView);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        float cx = width / 2f;
        float cy = height / 2f;
        float sum = 0;
        for (int i = 0; i < barCount; i++) {
            sum += level(i);
        }
        float loudness = sum / barCount;
        for (int ring = 0; ring < RINGS; ring++) {
            // The rings are a quarter period apart: at frameIndex 50 their phases are 50, 5, 20
            // and 35 over 60.
            float phase = ((frameIndex + ring * PERIOD / RINGS) % PERIOD) / (float) PERIOD;
            paint.setAlpha((int) (255 * (1 - phase)));
            // Each ring grows and fades with its phase, reaching baseRadius plus twice the
            // amplitude as it vanishes.
            canvas.drawCircle(cx, cy, baseRadius + phase * amplitude * 2, paint);
        }
        // Full alpha again for the centre disc, which is 0.8 of baseRadius when every level is
        // zero.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, baseRadius * (0.8f + loudness), paint);
    }
}
