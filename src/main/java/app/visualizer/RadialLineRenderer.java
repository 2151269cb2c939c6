/*
 * Draws the spectrum as a rotating ring of 96 segments, shaded by a sweep gradient. Each segment
 * has a radial spoke, plus chords that join it to the next segment on both the outer and inner
 * side of a base circle. A filled centre circle grows with the first value. onDataAvailable maps
 * the data to 96 values, fills three line buffers and adds one degree of rotation, and onDraw
 * draws everything rotated about the centre. setBounds must run first; going inactive starts a 120
 * ms loop that feeds zeros until every value is 0.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SweepGradient;

import com.prisario.music.model.player.visualizer.VisualizerView;

import util.AppContext;
import util.DensityUtil;

public class RadialLineRenderer implements VisualizerRenderer {
    private float strokeWidth;
    private Rect bounds;
    private Paint paint;
    private VisualizerView view;
    private int segmentCount = 96;
    private float[] linePoints;
    private float[] outerPoints;
    private float[] innerPoints;
    private float[][] unitCircle;
    private float[] smoothedData;
    private float rotation;
    private float radius;

    public RadialLineRenderer(VisualizerView view) {
        this.view = view;
        strokeWidth = DensityUtil.dp2px(AppContext.getInstance().getContext(), 2f);
        bounds = new Rect();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffffffff);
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
        float[] linePoints = getLineBuffer();
        float[] outerPoints = getOuterBuffer();
        float[] innerPoints = getInnerBuffer();
        float[][] unitCircle = getUnitCircle();
        // size1 is the base circle radius and size2 the reach of a value of 1. With 400 × 300
        // bounds, half the short side is 150, so size1 = 102 and size2 = 60. A value of 0.18 then
        // moves the points to radii 112.8 and 91.2.
        float minLength = Math.min(bounds.width(), bounds.height()) / 2;
        float size1 = minLength * 0.68f;
        float size2 = minLength * 0.4f;
        float centerX = bounds.centerX();
        float centerY = bounds.centerY();
        for (int i = 0; i < segmentCount; i++) {
            // The modulo closes the ring, so the last segment joins back to segment 0.
            int next = (i + 1) % segmentCount;
            float sin1 = unitCircle[i][0];
            float cos1 = unitCircle[i][1];
            float radius1 = size2 * smoothedData[i];
            float sin2 = unitCircle[next][0];
            float cos2 = unitCircle[next][1];
            float radius2 = smoothedData[next] * size2;

            float x1 = centerX + (size1 + radius1) * cos1;
            float y1 = centerY + (size1 + radius1) * sin1;
            float x2 = centerX + (size1 + radius2) * cos2;
            float y2 = centerY + (size1 + radius2) * sin2;

            float x3 = centerX + (size1 - radius1) * cos1;
            float y3 = centerY + (size1 - radius1) * sin1;
            float x4 = centerX + (size1 - radius2) * cos2;
            float y4 = centerY + (size1 - radius2) * sin2;

            int index = 4 * i;
            // Spoke from the outer point to the inner point of segment i.
            innerPoints[index] = x1;
            innerPoints[index + 1] = y1;
            innerPoints[index + 2] = x3;
            innerPoints[index + 3] = y3;

            // The local linePoints is the outerPoints field, from getLineBuffer, and takes the
            // outer chord. The local outerPoints is the linePoints field and takes the inner
            // chord.
            linePoints[index] = x1;
            linePoints[index + 1] = y1;
            linePoints[index + 2] = x2;
            linePoints[index + 3] = y2;

            outerPoints[index] = x3;
            outerPoints[index + 1] = y3;
            outerPoints[index + 2] = x4;
            outerPoints[index + 3] = y4;
        }
        // Centre circle radius is 0.4 × size1 grown by the first value; with the numbers above
        // that is 40.8 × 1.18, about 48.1.
        radius = size1 * 0.4f * (1 + smoothedData[0]);
        // Each data update adds one degree, wrapping at 360.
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
        return 1;
    }

    public float[] smoothSpectrum(float[] _data) {
        if (smoothedData == null || smoothedData.length != segmentCount) {
            smoothedData = new float[segmentCount];
        }
        for (int i = 0; i < segmentCount; i++) {
            smoothedData[i] = Math.abs(_data[i % _data.length]);
        }
        // Only inputs of exactly 513 values are remapped. The first segment of each group of 8
        // reads indexes 5, 6, 7 and so on; the others read 20 + (i mod 8) + 7 × (i / 8). So
        // segment 0 reads index 5, segment 1 reads 21, segment 8 reads 6 and segment 9 reads 28.
        if (_data.length == 513) {
            for (int i = 0; i < segmentCount; i++) {
                int real = i % 8;
                int index = (i / 8);
                if (real == 0) {
                    index = 5 + index;
                } else {
                    index = 20 + real + index * 7;
                }
                // Values are capped at 0.6; below 0.2 they become 0, below 0.5 they are halved,
                // and the rest are scaled by 0.3. So 0.3 gives 0.15, and anything from 0.6 up
                // gives 0.18.
                float value = Math.min(0.6f, _data[index % segmentCount]);
                if (value < 0.2f) {
                    smoothedData[i] = 0;
                } else if (value < 0.5f) {
                    smoothedData[i] = value * 0.5f;
                } else {
                    smoothedData[i] = value * 0.3f;
                }
            }
            FftUtil.smooth(smoothedData, 2);
        } else {
            // other data lengths are used as they are
            for (int i = 0; i < segmentCount; i++) {
                smoothedData[i] = _data[i % _data.length];
            }
        }
        return smoothedData;
    }


    /**
     * Lazily sizes and returns the linePoints field, which onDraw draws second.
     */
    public float[] getOuterBuffer() {
        if (null == linePoints || linePoints.length != (segmentCount * 4)) {
            linePoints = new float[segmentCount * 4];
        }
        return linePoints;
    }

    public float[][] getUnitCircle() {
        if (null == unitCircle || unitCircle.length != segmentCount) {
            unitCircle = new float[segmentCount][2];
            for (int i = 0; i < segmentCount; i++) {
                // Angles start one step in: with (i + 1) × 360 / 96, index 0 lies at 3.75° and
                // index 95 at a full turn.
                float angle = (float) ((i + 1) * 2 * Math.PI / segmentCount);
                unitCircle[i][0] = (float) Math.sin(angle);
                unitCircle[i][1] = (float) Math.cos(angle);
            }
        }
        return unitCircle;
    }

    public float[] getInnerBuffer() {
        if (null == innerPoints || innerPoints.length != (segmentCount * 4)) {
            innerPoints = new float[segmentCount * 4];
        }
        return innerPoints;
    }

    /**
     * Lazily sizes and returns the outerPoints field, the one onDraw checks before drawing.
     */
    public float[] getLineBuffer() {
        if (null == outerPoints || outerPoints.length != (segmentCount * 4)) {
            outerPoints = new float[segmentCount * 4];
        }
        return outerPoints;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Null until the first data update, which setBounds triggers.
        if (outerPoints != null) {
            canvas.save();
            canvas.rotate(rotation, bounds.centerX(), bounds.centerY());
            paint.setStrokeWidth(strokeWidth);
            canvas.drawLines(innerPoints, paint);
            canvas.drawLines(linePoints, paint);
            canvas.drawLines(outerPoints, paint);
            // The paint keeps its default fill style, so this circle is a solid disc.
            canvas.drawCircle(bounds.centerX(), bounds.centerY(), radius, paint);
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
