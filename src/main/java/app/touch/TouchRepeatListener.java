/*
 * Turns touches on a view into repeat callbacks. A short tap gives one onRepeat with count 1 when
 * the finger lifts. A held press gives callbacks with a rising count from the first delay on, and
 * none on release. ACTION_DOWN schedules this object as a runnable, each run re-posts itself, and
 * ACTION_UP or ACTION_CANCEL removes it.
 */
package app.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * <p>监听长按事件</p>
 * <p>按下 800ms 后开始重复回调, 之后每 500ms 回调一次</p>
 */
public class TouchRepeatListener implements View.OnTouchListener, Runnable {

    /**
     * <p>首次触发长按的间隔 800ms</p>
     * <p>onTouch事件是立即触发的, 长按事件需要等待 800ms 再开始</p>
     */
    private static final int repeatStartDelay = 800;
    /**
     * <p>长按后的重复回调间隔 500ms</p>
     */
    private static final int repeatDelay = 500;

    /**
     * Count passed to onRepeat; reset to 1 on each press. If a press is held for 1.9 s, the runs
     * at 800, 1300 and 1800 ms report 1, 2 and 3.
     */
    private int pressCount = -1;
    private View pressedView;
    private RepeatListener listener;
    private boolean longPressed;

    public TouchRepeatListener(RepeatListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            v.setPressed(true);
            pressedView = v;
            longPressed = false;
            pressCount = 1;
            v.postDelayed(this, repeatStartDelay);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            v.setPressed(false);
            v.removeCallbacks(this);
            pressedView = null;
            // After a long press the release adds no callback, and a cancelled gesture never calls
            // back at all.
            if (!longPressed && listener != null) {
                listener.onRepeat(v, pressCount);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            v.setPressed(false);
            v.removeCallbacks(this);
            pressedView = null;
        }
        // Returning true consumes every event, so the view's own click and long-click handling
        // does not run.
        return true;
    }

    @Override
    public void run() {
        longPressed = true;
        if (pressedView != null) {
            pressedView.postDelayed(this, repeatDelay);
            if (listener != null) {
                listener.onRepeat(pressedView, pressCount);
                pressCount++;
            }
        }
    }

    public interface RepeatListener {

        /**
         * 监听长按事件回调
         *
         * @param view 事件发生的View
         * @param count 回调次数
         */
        void onRepeat(View view, int count);
    }
}
