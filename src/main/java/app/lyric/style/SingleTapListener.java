/*
 * Waits 300 ms after a click. A second click inside that window removes the pending runnable and
 * calls onClickConfirmed. A lone click ends in onClickTimeout when the window expires. onClick and
 * the posted runnable share waitingClick and clickedView.
 */
package app.lyric.style;

import android.view.View;

public abstract class SingleTapListener implements View.OnClickListener {

    private boolean waitingClick = false;
    private View clickedView;

    private final Runnable clickTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            SingleTapListener.this.waitingClick = false;
            onClickTimeout(clickedView);
        }
    };

    protected abstract void onClickConfirmed(View v);

    protected void onClickTimeout(View v) {
    }

    @Override
    public final void onClick(View v) {
        clickedView = v;
        if (waitingClick) {
            // This is the second click (double tap)
            v.removeCallbacks(clickTimeoutRunnable);
            waitingClick = false;
            onClickConfirmed(v);
        } else {
            waitingClick = true;
            // The runnable reports clickedView, which is the view of the latest click.
            v.postDelayed(clickTimeoutRunnable, 300L);
        }
    }
}
