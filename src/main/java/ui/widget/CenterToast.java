/*
 * Shows a message view over the middle of an activity's content frame and removes it one second
 * after scheduleHide. show and scheduleHide share hideTask, so each show cancels a pending hide
 * and each scheduleHide restarts the one-second wait. The showing flag keeps the view from being
 * added twice.
 */
package ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import executor.BackgroundExecutor;

public class CenterToast {
    private ViewGroup container;
    private View toastView;
    private TextView messageView;
    private boolean showing = false;

    /**
     * If removeView throws, the error is printed and showing stays true, so later show calls will
     * not add the view again.
     */
    private Runnable hideTask = new Runnable() {
        public void run() {
            try {
                container.removeView(toastView);
                showing = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public CenterToast(Activity activity) {
        // The toast view is inflated without a parent and attached to the activity's content view
        // only in show.
        this.container = activity.findViewById(android.R.id.content);
        this.toastView = activity.getLayoutInflater().inflate(R.layout.layout_center_toast, null);
        this.messageView = this.toastView.findViewById(android.R.id.message);
        this.messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    public void scheduleHide() {
        BackgroundExecutor.getInstance().cancel(this.hideTask);
        BackgroundExecutor.getInstance().postDelayed(this.hideTask, 1000L);
    }

    public void setMessage(String message) {
        this.messageView.setText(message);
    }

    public void show() {
        BackgroundExecutor.getInstance().cancel(this.hideTask);
        if (!this.showing) {
            this.container.addView(this.toastView);
            this.showing = true;
        }
    }
}
