/*
 * Renders a bar spectrum as three line arrays stroked with one gradient paint: a thin falling cap
 * per bar, the bar itself, and a half-alpha segment in the lower quarter whose length follows the
 * same level. setBounds must run before data matters, because it derives barCount and the layout
 * rectangles. onDataAvailable resamples the input to barCount levels and rewrites all three
 * arrays, and onDraw only strokes them. While playback is inactive, refreshTask feeds the
 * zero-filled levels array every 120 ms, so the caps keep falling until each rests at the spectrum
 * bottom.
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

public class BarRenderer2 implements VisualizerRenderer {

    /**
     * Measured in dp units; capOffset = capSize * unit is the pixel gap kept between a bar top and
     * the lowest position of its cap.
     */
    private final float capSize = 6;
    private VisualizerView view;
    private RectF spectrumRect;
    private RectF barRect;
    private RectF peakRect;
    /**
     * Each array holds barCount segments of four floats (x0, y0, x1, y1), as Canvas.drawLines
     * expects; x0 equals x1, so every segment is vertical.
     */
    private float[] topLines;
    private float[] midLines;
    private float[] dimLines;
    /**
     * Per-bar frame counters for the falling cap; 0 means the cap has just been pushed to its bar.
     */
    private int[] peakFrames;
    private Paint paint;
    private float[] smoothed;

    private float barWidth;
    private float gap;
    private int barCount;
    /**
     * One dp in pixels, which is also the horizontal spacing between bars.
     */
    private float unit;

    private float capOffset;
    private float minBarHeight;
    private float minPeak;
    /**
     * Length one, so resample's i % 1 gives every bar level 0.
     */
    private final float[] levels = new float[1];
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (topLines == null) {
                return;
            }
            boolean hasPeak = false;
            // Index i*4+3 is a cap's lower y. It stays above (less than) spectrumRect.bottom only
            // while the cap is still falling, because that is exactly where a cap settles on a
            // zero-level bar.
            for (int i = 0; i < topLines.length / 4; i++) {
                if (topLines[i * 4 + 3] < spectrumRect.bottom) {
                    hasPeak = true;
                    break;
                }
            }
            // 仍有峰值未落到底部时继续刷新
            if (hasPeak) {
                onDataAvailable(levels, levels);
                view.postInvalidate();
                // The task reposts itself, so the chain stops once no cap is falling, or when
                // onActiveChanged(true) or release removes it.
                view.postDelayed(refreshTask, 120);
            }
        }
    };

    public BarRenderer2(VisualizerView view) {
        this.view = view;
        // Pixel size of 1dp; the 5dp bar width and 3dp gap are derived from it.
        float scale = DensityUtil.dp2px(AppContext.getInstance().getApplication(), 1f);
        barWidth = 5 * scale;
        gap = 3 * scale;
        unit = scale;
        capOffset = capSize * unit;
        minBarHeight = 3 * unit;
        minPeak = unit;
        spectrumRect = new RectF();
        barRect = new RectF();
        peakRect = new RectF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A stroke as wide as a bar makes each vertical line render as a full bar.
        paint.setStrokeWidth(barWidth);
    }

    @Override
    public void onActiveChanged(boolean activity) {
        // true cancels the pending cap-fall loop; false schedules it to start in 120 ms.
        if (activity) {
            view.removeCallbacks(refreshTask);
        } else {
            view.postDelayed(refreshTask, 120);
        }
    }

    @Override
    public void onDataAvailable(float[] magnitude, float[] waveform) {
        float[] newLevels = resample(magnitude);
        // The getters reallocate whenever barCount has changed after a new setBounds, so the
        // arrays always match the current bar count.
        float[] topLines = getTopLines();
        float[] midLines = getMidLines();
        float[] dimLines = getDimLines();
        int[] peakFrames = getPeakFrames();
        for (int i = 0; i < barCount; i++) {
            // Example: at 1dp = 2px, barWidth 10 and unit 2 put the bar centers at 5, 17 and 29 px
            // from spectrumRect.left.
            float x = (barWidth + unit) * i + barWidth / 2;
            int top = i * 4;
            int bottom = top + 2;
            topLines[top] = topLines[bottom] = x + spectrumRect.left; // 绘制峰值
            midLines[top] = midLines[bottom] = x + spectrumRect.left; // 绘制频谱柱
            dimLines[top] = dimLines[bottom] = x + spectrumRect.left; // 绘制频谱阴影
            // Levels scale the spectrum height, with a floor of minBarHeight so silent bars stay
            // visible; bars grow upward from barRect.bottom.
            float barHeight = Math.max(spectrumRect.height() * newLevels[i], minBarHeight);
            float shadowHeight = Math.max(peakRect.height() * newLevels[i], minPeak);
            float startY = barRect.bottom - barHeight;
            midLines[top + 1] = startY; // 绘制频谱柱
            midLines[top + 3] = barRect.bottom; // 绘制频谱柱
            dimLines[top + 1] = peakRect.top; // 绘制频谱阴影
            dimLines[top + 3] = peakRect.top + shadowHeight; // 绘制频谱阴影

            // 峰值计算
            int frames = peakFrames[i];
            // For f >= 1 the cap moves down by 3f^2 - 3(f-1)^2 = 3(2f-1) px per frame, so frames
            // 1, 2 and 3 move it 3, 9 and 15 px and it accelerates.
            float peak_y = topLines[top + 3] + 3.00f * frames * frames;
            if (frames > 1) {
                peak_y -= 3.00f * (frames - 1) * (frames - 1);
            }

            // A cap never sits lower than capOffset above its bar top; this is its resting
            // position.
            float max_peak_y = startY - capOffset;

            // Reaching the bar resets the counter, so a rising bar pushes its cap up and the fall
            // restarts from zero speed. A y of exactly 0 is treated the same way, which covers the
            // first pass over a freshly allocated array.
            if (peak_y == 0 || peak_y > max_peak_y) {
                peakFrames[i] = 0; // 已经触碰到边界, 标记开始下降
                peak_y = max_peak_y;
            } else {
                peakFrames[i] = frames + 1;
            }
            topLines[top + 3] = peak_y;// 设置峰值
            // The cap is one unit tall, spanning peak_y - unit to peak_y.
            topLines[top + 1] = peak_y - unit;// 绘制峰值
        }
    }

    @Override
    public void setBounds(Rect bounds) {
        // A three-stop horizontal gradient across the full bounds width, shared by all three line
        // sets.
        int[] colors = new int[]{0xfffa0f0f, 0xfff5dc1d, 0xff10684e}; //渐变颜色数组
        paint.setShader(new LinearGradient(bounds.left, 0f, bounds.right, 0f, colors, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP));

        // Solves n*barWidth + (n-1)*unit <= width for n = (width+unit)/(barWidth+unit), truncated
        // by the integer steps. Example: width 1000, barWidth 10 and unit 2 give 1002/12 = 83.5,
        // so 83 bars.
        barCount = (int)(((bounds.width() + unit) / (barWidth + unit) * 10)) / 10;

        // The upper three quarters hold the bars and caps; the lower quarter holds the dim
        // segments.
        float top = bounds.top + 0.75f * bounds.height();
        // Centers the row by splitting the leftover width: with the example above, 1000 - 830 -
        // 164 = 6, so the row starts 3 px in.
        float start = bounds.left + (bounds.width() - barCount * barWidth - (barCount - 1) * unit) / 2;
        peakRect.set(start, top, bounds.right, bounds.bottom);
        // The bottom equals the lowest cap position, a minBarHeight bar plus capOffset above
        // barRect.bottom, which the refreshTask test depends on.
        spectrumRect.set(start, bounds.top, bounds.right, top - gap - capOffset - minBarHeight);
        barRect.set(start, bounds.top + unit + capOffset, bounds.right, top - gap);
        // Lays out the idle bars at once, so something is drawn before the first data arrives.
        onDataAvailable(levels, levels);
    }

    @Override
    public void release() {
        view.removeCallbacks(refreshTask);
    }


    @Override
    public int getType() {
        return 0;
    }

    public int[] getPeakFrames() {
        if (peakFrames == null || peakFrames.length != barCount) {
            peakFrames = new int[barCount];
        }
        return peakFrames;
    }

    public float[] getTopLines() {
        if (topLines == null || topLines.length != 4 * barCount) {
            topLines = new float[4 * barCount];
        }
        return topLines;
    }

    public float[] getMidLines() {
        if (midLines == null || midLines.length != 4 * barCount) {
            midLines = new float[4 * barCount];
        }
        return midLines;
    }

    public float[] getDimLines() {
        if (dimLines == null || dimLines.length != 4 * barCount) {
            dimLines = new float[4 * barCount];
        }
        return dimLines;
    }

    public float[] resample(float[] magnitude) {
        if (smoothed == null || smoothed.length != barCount) {
            smoothed = new float[barCount];
        }
        // 513 is the length FftTask produces; any other length is repeated cyclically across the
        // bars.
        if (magnitude.length == 513) {
            // For 513 inputs, every bar gets 30% of bin 5 as a floor, plus 70% of its mapped bin.
            float base = magnitude[5] * 0.3f;
            int size = (magnitude.length - 6);
            int center = barCount / 2;
            // bins is a multiple of the input length that is at least barCount, so offset is never
            // negative before the modulo.
            int bins = (int)Math.ceil(barCount / (float)magnitude.length) * magnitude.length;
            for (int i = 0; i < barCount; i++) {
                // Example: with 83 bars the center is 41; bar 41 reads (0 + 519) % 507 = 12 and
                // bar 40 reads 512 % 507 = 5; further left the bins count down to 0 and then wrap
                // to 506.
                int offset = i - center;
                if (offset < 0) {
                    offset += bins;
                } else {
                    offset += bins + 6;
                }
                int index = offset % size;
                smoothed[i] = magnitude[index] * 0.7f + base;
            }
            FftUtil.smooth(smoothed, 1);
        } else {
            for (int i = 0; i < barCount; i++) {
                smoothed[i] = magnitude[i % magnitude.length];
            }
        }
        return smoothed;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The null checks cover drawing before setBounds and the first data have allocated the
        // arrays.
        if (topLines != null) {
            paint.setAlpha(255);
            canvas.drawLines(topLines, paint);
        }
        if (midLines != null) {
            paint.setAlpha(255);
            canvas.drawLines(midLines, paint);
        }
        if (dimLines != null) {
            // The dim segments use half alpha; the alpha is set back to 255 before the other two
            // are drawn.
            paint.setAlpha(128);
            canvas.drawLines(dimLines, paint);
        }
    }
}
