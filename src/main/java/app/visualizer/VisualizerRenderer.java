/*
 * Drawing contract for visualizer styles: besides the listener callbacks, each renderer takes
 * bounds, reports a type (here 1 radial, 2 bars, 3 ring), cancels scheduled updates and draws.
 */
package app.visualizer;

import android.graphics.Canvas;
import android.graphics.Rect;

import app.audio.effect.VisualizerTimer;

public interface VisualizerRenderer extends VisualizerTimer.VisualizerListener {

    /**
     * 设置绘制边界
     *
     * @param bounds 要绘制的边界范围
     */
    void setBounds(Rect bounds);

    /**
     * 渲染类型
     *
     * @return 渲染类型
     */
    int getType();

    /**
     * 移除自动更新数据的任务
     */
    void release();

    void onDraw(Canvas canvas);

}
