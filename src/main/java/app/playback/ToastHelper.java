/*
 * Shows a short text message in an overlay window at the bottom center of the screen, without
 * needing an Activity. A single TextView is reused while it is on screen. Every showText call
 * restarts a three-second timer on a main-looper Handler, and when the timer fires the view is
 * removed.
 */
package app.playback;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DensityUtil;
import util.DeviceUtils;

public final class ToastHelper {
    private final WindowManager windowManager;
    private final Context context;
    private TextView textView;
    /**
     * Message 0 removes the overlay and nulls textView, so the next call builds and adds a fresh
     * view.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (textView != null) {
                windowManager.removeView(textView);
                textView = null;
            }
        }
    };

    public ToastHelper(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;
    }

    public void showText(int textId) {
        // Cancelling the pending removal first keeps the message visible until 3000 ms after the
        // last call.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 3000);
        boolean isNew = false;
        if (textView == null) {
            isNew = true;
            textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.shape_toast);
            textView.setTextColor(Color.BLACK);
        }

        if (isNew) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_OVERLAY replaces TYPE_PHONE for app overlays from Android 8.0 on.
            layoutParams.type = DeviceUtils.isOreoOrLater() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            layoutParams.format = PixelFormat.RGBA_8888;
            // The window never takes focus and lets touches outside it reach the windows behind.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Places the message 48 dp above the bottom edge.
            layoutParams.y = DensityUtil.dpToPx(context, 48f);
            windowManager.addView(textView, layoutParams);
        }
        // Text is set on every call, so a visible message is replaced in place.
        textView.setText(textId);
    }
}
