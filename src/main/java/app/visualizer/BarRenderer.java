/*
 * Draws the spectrum as a row of round-capped vertical bars mirrored about the middle of the
 * drawing area, shaded by a left-to-right gradient. setBounds fixes the bar count and the area,
 * and it must run before data arrives. onDataAvailable then rebuilds the line buffer that onDraw
 * passes to drawLines. After the renderer goes inactive, a 120 ms loop keeps feeding zeros until
 * no bar has height.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.prisario.music.model.player.visualizer.VisualizerView;

import util.AppContext;
import util.DensityUtil;

public class BarRenderer implements VisualizerRenderer {
    private RectF bounds;
    private VisualizerView view;

    private Paint paint;
    /**
     * Four floats per bar (x, top, x, bottom), the layout Canvas.drawLines expects.
     */
    private float[] barBuffer;
    private int barCount;
    private float barWidth;
    private float barGap;
    private float[] smoothedData;

    public BarRenderer(VisualizerView view) {
        this.view = view;
        barWidth = DensityUtil.dp2px(AppContext.getInstance().getContext(), 1f);
        // With the stroke as wide as the gap, twice barWidth, each drawn bar is thicker than
        // barWidth and the visible space between bars is one barWidth.
        barGap = 2 * barWidth;
        bounds = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(barGap);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            view.removeCallbacks(animator);
        } else {
            view.postDelayed(animator, 120);
        }
    }

    /**
     * One-element zero array; smoothSpectrum repeats it into every bar, so FftUtil.smooth receives
     * all zeros.
     */
    private final float[] tempData = new float[1];

    @Override
    public void onDataAvailable(float[] audioData, float[] spectrumData) {
        float[] smoothedData = smoothSpectrum(audioData);
        float[] barBuffer = getBarBuffer();
        FftUtil.smooth(smoothedData, 1);
        float centerY = this.bounds.centerY();
        for (int i = 0; i < barCount; i++) {
            // With bar width w, bar i sits at left + 3w·i + w; at w = 3 px that gives 3, 12, 21 px
            // and so on.
            int index = i * 4;
            // Create a new bar for each data point.
            float left = bounds.left + ((barWidth + barGap) * i + barGap / 2);
            barBuffer[index + 2] = barBuffer[index] = left;
            // A value of 1 spans the full height of the halved area, split evenly above and below
            // its centre.
            float halfHeight = bounds.height() * smoothedData[i] / 2;
            barBuffer[index + 1] = centerY - halfHeight;
            barBuffer[index + 3] = centerY + halfHeight;
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        LinearGradient linearGradient = new LinearGradient(bounds.left, 0, bounds.right, 0,
                new int[]{0xfffa0f0f, 0xfff5dc1d, 0xff10684e},
                new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // Counts the bars that fit and truncates: with w = 3, a gap of 6 and a width of 300, (303
        // / 9) × 10 = 336, and 336 / 10 = 33 bars.
        barCount = (int) ((bounds.width() + barWidth) / (barWidth + barGap) * 10.0f) / 10;

        // Only the middle half of the height is used; with a height of 200, bars stay between top
        // + 50 and bottom − 50.
        float height = bounds.height() * 0.5f;
        this.bounds.set(bounds.left, bounds.top + (bounds.height() - height) / 2,
                bounds.right, bounds.bottom - (bounds.height() - height) / 2);
        onDataAvailable(tempData, tempData);
    }

    @Override
    public void release() {
        view.removeCallbacks(animator);
    }

    @Override
    public int getType() {
        return 2;
    }

    public float[] smoothSpectrum(float[] _data) {
        if (smoothedData == null || smoothedData.length != barCount) {
            smoothedData = new float[barCount];
        }
        for (int i = 0; i < barCount; i++) {
            smoothedData[i] = _data[i % _data.length];
        }
        return smoothedData;
    }

    public float[] getBarBuffer() {
        if (null == barBuffer || barBuffer.length != (barCount * 4)) {
            barBuffer = new float[barCount * 4];
        }
        return barBuffer;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (barBuffer != null) {
            paint.setAlpha(255);
            canvas.drawLines(barBuffer, paint);
        }
    }

    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (barBuffer == null) {
                return;
            }

            boolean zeroValue = true;
            for (int i = 0; i < barBuffer.length / 4; i++) {
                // A bottom below the centre line means the bar still has height.
                if (barBuffer[i * 4 + 3] > bounds.centerY()) {
                    zeroValue = false;
                    break;
                }
            }

            if (!zeroValue) {
                onDataAvailable(tempData, tempData);
                view.postInvalidate();
                view.postDelayed(this, 120);
            }
        }
    };
}
