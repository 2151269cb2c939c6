/*
 * Draws the spectrum as 96 spokes reaching outward from a rotating base circle, plus four thin
 * rings that expand from the centre while fading in and out. onDataAvailable maps the data to 96
 * values, rebuilds the spoke buffer and adds one degree of rotation. onDraw draws the spokes at
 * full opacity and then the rings, all shaded by a sweep gradient. setBounds must run first; when
 * inactive, a 120 ms loop feeds zeros until every value is 0.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;

import com.prisario.music.model.player.visualizer.VisualizerView;

import util.AppContext;
import util.DensityUtil;

public class RingPulseRenderer implements VisualizerRenderer {
    private float strokeWidth;
    private Rect bounds;
    private Paint paint;
    private VisualizerView view;
    private int segmentCount = 96;
    private float[] ringPoints;
    private float[][] ringTable;
    private float[] smoothedData;
    private float rotation;
    private float radius;

    /**
     * Starting phases of the four rings, a quarter apart, so they stay evenly spaced as they
     * expand.
     */
    private float[] alphaStops = {0, 0.25f, 0.5f, 0.75f};

    public RingPulseRenderer(VisualizerView view) {
        this.view = view;
        strokeWidth = DensityUtil.dp2px(AppContext.getInstance().getContext(), 3f);
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffffff);
        paint.setAlpha(128);
        // The stroke style makes drawCircle produce rings rather than discs.
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void onActiveChanged(boolean active) {
        if (active) {
            view.removeCallbacks(animator);
        } else {
            view.postDelayed(animator, 120);
        }
    }

    private final float[] tempData = new float[1];

    @Override
    public void onDataAvailable(float[] audioData, float[] spectrumData) {
        float[] smoothedData = smoothSpectrum(audioData);
        float[] ringPoints = getPointBuffer();
        float[][] ringTable = getRingTable();
        float minLength = Math.min(bounds.width(), bounds.height()) / 2;
        float size1 = minLength * 0.68f;
        float size2 = minLength * 0.4f;
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        for (int i = 0; i < segmentCount; i++) {
            float sin1 = ringTable[i][0];
            float cos1 = ringTable[i][1];
            float radius1 = size2 * smoothedData[i];

            int index = 4 * i;
            // Each spoke starts on the base circle of radius size1 and reaches out by size2 ×
            // value. With a 300 px short side, size1 = 102 and size2 = 60, so a value of 0.5 draws
            // a 30 px spoke.
            ringPoints[index] = centerX + size1 * cos1;
            ringPoints[index + 1] = centerY + size1 * sin1;
            ringPoints[index + 2] = centerX + (size1 + radius1) * cos1;
            ringPoints[index + 3] = centerY + (size1 + radius1) * sin1;
        }
        // Outer limit of the expanding rings: 0.8 × size1, for example 81.6.
        radius = size1 * 0.8f;
        rotation = (1 + rotation) % 360;
    }

    @Override
    public void setBounds(Rect bounds) {
        this.bounds.set(bounds);
        onDataAvailable(tempData, tempData);
        SweepGradient sweepGradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
                new int[]{0xfffa0f0f, 0xfff5dc1d, 0xff10684e, 0xfffa0f0f},
                new float[]{0, 0.25f, 0.75f, 1});
        paint.setShader(sweepGradient);
    }

    @Override
    public void release() {
        view.removeCallbacks(animator);
    }

    @Override
    public int getType() {
        return 3;
    }

    public float[] smoothSpectrum(float[] _data) {
        if (smoothedData == null || smoothedData.length != segmentCount) {
            smoothedData = new float[segmentCount];
        }
        for (int i = 0; i < segmentCount; i++) {
            smoothedData[i] = Math.abs(_data[i % _data.length]);
        }
        if (_data.length == 513) {
            int minus = _data.length - 5;
            int j = (int) Math.ceil((float) segmentCount / _data.length) * _data.length;
            // With 513 values, minus = 508 and j = 513, so (i + 518) mod 508 reads index i + 10
            // for each of the 96 segments.
            for (int i = 0; i < segmentCount; i++) {
                float f = _data[(i + 5 + j) % minus];
                // Below 0.1 a value shrinks tenfold, below 0.3 it grows by 1.3, below 0.6 by 1.1,
                // and everything is capped at 0.95. So 0.05 gives 0.005, 0.2 gives 0.26, 0.4 gives
                // 0.44 and 1.0 gives 0.95.
                if (f < 0.1f) { // 太小
                    f = f * 0.1f;
                } else if (f < 0.3f) {
                    f = f * 1.3f;
                } else if (f < 0.6f) {
                    f = f * 1.1f;
                }
                smoothedData[i] = Math.min(0.95f, f);
            }
            FftUtil.smooth(smoothedData, 3);
        } else {
            // other data lengths are used as they are
            for (int i = 0; i < segmentCount; i++) {
                smoothedData[i] = _data[i % _data.length];
            }
        }
        return smoothedData;
    }

    public float[] getPointBuffer() {
        if (null == ringPoints || ringPoints.length != (segmentCount * 4)) {
            ringPoints = new float[segmentCount * 4];
        }
        return ringPoints;
    }

    public float[][] getRingTable() {
        if (null == ringTable || ringTable.length != segmentCount) {
            ringTable = new float[segmentCount][2];
            for (int i = 0; i < segmentCount; i++) {
                float angle = (float) ((i + 1) * 2 * Math.PI / segmentCount);
                ringTable[i][0] = (float) Math.sin(angle);
                ringTable[i][1] = (float) Math.cos(angle);
            }
        }
        return ringTable;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (ringPoints != null) {
            canvas.save();
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            canvas.drawLines(ringPoints, paint);
            paint.setStrokeWidth(1);
            // Rotation rises one degree per update, so t = rotation / 72 runs from 0 to just under
            // 5, and each ring completes one expansion every 72 updates.
            float t = rotation / 360 * 5;
            for (float alpha : alphaStops) {
                alpha = alpha + t;
                // Keeps only the fractional part, a scale in [0, 1) used for both radius and
                // opacity.
                alpha = alpha - ((int) alpha);
                // Opacity peaks at half size and falls to 0 at the centre and the edge. At
                // rotation 36, t = 0.5 and the phases become 0.5, 0.75, 0 and 0.25, giving alphas
                // 255, 180, 0 and 180.
                paint.setAlpha((int) (Math.sin(alpha * Math.PI) * 255));
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius * alpha, paint);
            }
            canvas.restore();
        }
    }

    private Runnable animator = new Runnable() {
        @Override
        public void run() {
            if (smoothedData == null) {
                return;
            }

            boolean zeroValue = true;
            for (int i = 0; i < smoothedData.length; i++) {
                if (smoothedData[i] != 0) {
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
