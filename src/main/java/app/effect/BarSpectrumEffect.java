/*
 * Draws an audio visualizer as four layered rings of points around the view centre. draw paints
 * the background first and then the rings. drawBars maps audio samples to radial offsets along
 * precomputed unit vectors, smooths each ring and draws it in its own colour and alpha.
 */
package app.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.prisario.music.view.effect.EffectView;

import smoothing.PointSmoother;

public class BarSpectrumEffect extends BaseEffect {
    private  int groupSize = 4; // 每隔4个点取1个
    /**
     * Field initializers run after BaseEffect's constructor, so barCount is read after it has been
     * set there. With groupSize 4, both arrays get barCount / 4 entries.
     */
    private  PointSmoother pointSmoother = new PointSmoother(barCount / 4);
    private  PointF[] barPoints = new PointF[barCount / groupSize];
   private  PointF center ;  // 动态计算中心点


    public  BarSpectrumEffect(Context context, EffectView effectView) {
        super(context, effectView);
        for (int i = 0; i < barPoints.length; i++) {
            barPoints[i] = new PointF();
        }
        center = new PointF();
        frameIndex = 0;
    }


    // 绘制所有组的点
    private  void drawBars(Canvas canvas,int width, int height) {
        center.x = width / 2f;
        center.y = height / 2f;
        // 遍历每一组
        for (int group = 0; group < groupSize; group++) {
            for (int i = 0; i < barPoints.length; i++) {
                float magnitude = audioData[group + i ];
                if (magnitude > 0) {
                    // Positive samples are scaled so that 128 maps to the full amplitude; a sample
                    // of 64 gives amplitude / 2. Zero and negative samples are used raw, which
                    // puts the point at or inside baseRadius.
                    magnitude = (magnitude / 128f) * amplitude;
                }
                int index = i * sampleStep * groupSize  ;
                float radius = baseRadius + magnitude;
                float x = center.x + unitVectors[index].x * radius;
                float y = center.y + unitVectors[index].y * radius;
                pointSmoother.setPoint(barPoints[i], x, y);
            }
            // Each ring is smoothed with factor 0.8 before it is drawn. Its alpha is 255 - (group
            // + 1) * 50, which gives 205, 155, 105 and 55 for groups 0 to 3, and stays within 0 to
            // 255 only while groupSize is at most 5.
            pointSmoother.smooth(barPoints, 0.8);

            // 根据组别设置颜色和透明度
            paint.setColor(getGroupColor(group));
            // 组别越大透明度越低
            paint.setAlpha(255 - (group + 1) * 50);

            // 绘制当前组的点
            pointSmoother.drawPoints(canvas, barPoints, paint, center);


        }
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        super.draw(canvas, width, height);
        drawBackground(canvas, width, height);
        drawBars(canvas,width,height);
    }
}
