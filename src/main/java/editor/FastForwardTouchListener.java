/*
 * Turns holding a view down into repeated skip calls: the press calls the listener at once, then
 * repeatTask calls it again after REPEAT_DELAY and every REPEAT_INTERVAL after that, until the
 * finger lifts or the gesture is cancelled.
 */
package editor;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holding a button down skips once at once, then again every REPEAT_INTERVAL ms after
 * REPEAT_DELAY ms, until the finger lifts.
 */
public class FastForwardTouchListener implements View.OnTouchListener {
    private static final long REPEAT_DELAY = 500;
    private static final long REPEAT_INTERVAL = 200;
    private final OnFastForwardListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only while a finger is down; repeatTask stops rescheduling itself once it is
     * cleared.
     */
    private View pressedView;
    private final Runnable repeatTask = new Runnable() {
        @Override
        public void run() {
            if (pressedView != null) {
                listener.onFastForward(pressedView);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public FastForwardTouchListener(OnFastForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = view;
                view.setPressed(true);
                listener.onFastForward(view);
                // Holding for one second gives calls at 0, 500, 700 and 900 ms.
                handler.postDelayed(repeatTask, REPEAT_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressedView = null;
                view.setPressed(false);
                handler.removeCallbacks(repeatTask);
                return true;
            default:
                // Every event is consumed, so the view's own click handling does not run on top of
                // the skips.
                return true;
        }
    }

    public interface OnFastForwardListener {
        void onFastForward(View view);
    }
}
