/*
 * Turns holding a view down into repeated steps. ACTION_DOWN runs the repeat runnable at once, and
 * it calls the listener and reposts itself on the pressed view every interval ms. ACTION_UP or
 * ACTION_CANCEL removes the pending post and clears pressedView.
 */
package touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * While a view is held down, reports a step at once and then again every interval ms until the
 * finger is lifted or the touch is cancelled.
 */
public class RepeatTouchListener implements View.OnTouchListener {

    public interface OnFastForwardListener {
        void onFastForward(View view);
    }

    private final long interval;
    private final OnFastForwardListener listener;
    private View pressedView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            // pressedView is null after lifting, so a run already taken off the queue stops here
            // instead of reposting.
            if (pressedView != null) {
                listener.onFastForward(pressedView);
                pressedView.postDelayed(this, interval);
            }
        }
    };

    public RepeatTouchListener(long interval, OnFastForwardListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drops a chain still pending on this view, so a new press does not start a second
                // loop beside it.
                view.removeCallbacks(repeat);
                pressedView = view;
                view.setPressed(true);
                repeat.run();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.removeCallbacks(repeat);
                view.setPressed(false);
                pressedView = null;
                return true;
            // Consuming moves keeps the gesture here so UP and CANCEL arrive; sliding off the view
            // does not stop the steps.
            default:
                return true;
        }
    }
}
