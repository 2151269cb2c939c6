/*
 * Draws audioData as a line across the width, then the same line mirrored about the middle at a
 * lower alpha.
 */
package effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

import app.effect.BaseEffect;

import com.prisario.music.view.effect.EffectView;

/**
 * The data as a wave across the width, centred on the middle line, mirrored in a fainter copy.
 */
public class WaveEffect extends BaseEffect {
    private final Path path = new Path();

    public WaveEffect(Context context, EffectView effectView) {
        super(context, effectView);
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        float middle = height / 2f;
        // side is 1 for the full copy and -1 for the mirror, which flips each point about the
        // middle line.
        for (int side = 1; side >= -1; side -= 2) {
            path.reset();
            for (int i = 0; i < barCount; i++) {
                float x = width * i / (float) (barCount - 1);
                // Uses the raw data rather than level: a value of 64 puts the point half way from
                // the middle to the top, and in the mirror half way to the bottom.
                float y = middle - side * audioData[i] / 128f * middle;
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setAlpha(side > 0 ? 255 : 100);
            canvas.drawPath(path, paint);
        }
    }
}
