/*
 * Manages an overlay window that holds a TextureView and routes the shared AudioController's video
 * output into it. show adds the window only when none is open and overlay permission is granted.
 * Once the TextureView's surface exists, onSurfaceTextureAvailable hands that surface to the
 * controller as the video sink. hide removes the window and, in play mode type 2, switches the
 * sink to a null display. One touch gesture shares downX/downY, startX/startY and moved:
 * ACTION_DOWN records them, ACTION_MOVE drags the window once the finger passes the touch slop,
 * and ACTION_UP without a drag leaves floating mode.
 */
package com.prisario.mediaplayer.player.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.prisario.video.activity.VideoPlayActivity;

import app.hide.OverlayPermissionUtils;
import app.player.AudioController;
import playback.SurfaceSink;
import util.AppContext;

/**
 * The floating video window: a small 16:9 window over other apps that the video plays into. It
 * is shown only while the app may draw over other apps. Dragging moves it; a tap closes it and
 * opens the full-screen player.
 */
public class VideoFloatingHelper implements TextureView.SurfaceTextureListener, View.OnTouchListener {
    private final Context context;
    private final WindowManager windowManager;
    private FrameLayout rootView;
    private WindowManager.LayoutParams params;
    private float downX, downY;
    private int startX, startY;
    private boolean moved;

    public VideoFloatingHelper() {
        context = AppContext.getInstance().getContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show() {
        // Returning while rootView is set stops a second call from adding a second window; without
        // permission rootView stays null, so a later hide does nothing.
        if (rootView != null || !OverlayPermissionUtils.hasOverlayPermission(context)) {
            return;
        }
        // Integer arithmetic: on a 1080 px wide screen the width is 1080*3/5 = 648 and the height
        // 648*9/16 = 364 (364.5 truncated).
        int width = context.getResources().getDisplayMetrics().widthPixels * 3 / 5;
        params = new WindowManager.LayoutParams(width, width * 9 / 16,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With TOP|START gravity, params.x and params.y are offsets from the top-left corner,
        // which the drag code adds to.
        params.gravity = Gravity.TOP | Gravity.START;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0xFF000000);
        TextureView textureView = new TextureView(context);
        // The listener is set before the window is added, so onSurfaceTextureAvailable fires once
        // the window is laid out.
        textureView.setSurfaceTextureListener(this);
        rootView.addView(textureView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootView.setOnTouchListener(this);
        windowManager.addView(rootView, params);
    }

    /**
     * Playback goes on without a picture once the window is gone.
     */
    public void hide() {
        if (rootView == null) {
            return;
        }
        windowManager.removeView(rootView);
        // Cleared so a later show can add a fresh window.
        rootView = null;
        // The sink is replaced only when the play mode type is 2; in any other mode it is left as
        // it was.
        if (AudioController.getInstance().getPlayMode().getType() == 2) {
            AudioController.getInstance().setVideoSink(SurfaceSink.createNullDisplay());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // A new Surface wraps the texture each time it becomes available and is passed as an
        // overlay sink.
        AudioController.getInstance().setVideoSink(SurfaceSink.fromSurfaceOverlay(new Surface(surface)));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // The window position at touch start is kept so each move sets the window to start
                // plus total offset, instead of adding up per-event deltas.
                startX = params.x;
                startY = params.y;
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // After the first drag step, moved short-circuits the slop test, so the window
                // keeps following the finger even back near the start. With a slop of 24, dx 10
                // and dy 20 give about 22.4, so the window does not move yet.
                if (moved || Math.hypot(dx, dy) > ViewConfiguration.get(context).getScaledTouchSlop()) {
                    moved = true;
                    params.x = startX + (int) dx;
                    params.y = startY + (int) dy;
                    windowManager.updateViewLayout(rootView, params);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that never passed the slop counts as a tap. Floating mode is ended
                // first, then the sink is cleared with a null surface, and then the full-screen
                // player is launched.
                if (!moved) {
                    AudioController.getInstance().hideFloating();
                    AudioController.getInstance().setVideoSink(SurfaceSink.fromSurface(null));
                    VideoPlayActivity.launch(context, false);
                }
                return true;
            default:
                // Returning true for ACTION_DOWN is what makes this view receive the MOVE and UP
                // events of the same gesture.
                return true;
        }
    }
}
