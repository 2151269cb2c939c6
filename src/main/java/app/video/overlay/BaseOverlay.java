package app.video.overlay;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prisario.video.activity.VideoPlayActivity;

import theme.BindingCallback;

/**
 * A panel shown over the video player. The view is built on first show and then reused; showing
 * adds it to the player's window content and hiding removes it. By default the panel covers the
 * screen on a dimmed background and swallows touches; a touch-dismissible panel hides when its
 * background is touched.
 */
public abstract class BaseOverlay implements BindingCallback {
    protected final VideoPlayActivity activity;
    protected View view;

    public BaseOverlay(VideoPlayActivity activity) {
        this.activity = activity;
    }

    protected abstract View createView();

    protected Drawable createBackground() {
        return new ColorDrawable(0x80000000);
    }

    protected boolean consumesTouch() {
        return true;
    }

    protected boolean isTouchDismissible() {
        return false;
    }

    protected int getLayoutWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getLayoutHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Called on each show before the view is attached.
     */
    protected void onPrepare() {
    }

    protected void attachView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getLayoutWidth(), getLayoutHeight(), Gravity.CENTER);
        content.addView(view, params);
    }

    public void show() {
        if (view == null) {
            view = createView();
            view.setBackground(createBackground());
            if (consumesTouch() || isTouchDismissible()) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isTouchDismissible() && event.getAction() == MotionEvent.ACTION_UP) {
                            onHide();
                        }
                        return true;
                    }
                });
            }
        }
        if (view.getParent() == null) {
            onPrepare();
            attachView();
        }
    }

    public void hide() {
        if (isShowing()) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The panel's own way of closing; by default it just hides.
     */
    public void onHide() {
        hide();
    }

    public boolean isShowing() {
        return view != null && view.getParent() != null;
    }

    /** Called when the player starts listening to events for its panels. */
    public void register() {
    }

    public void unregister() {
    }

    public void onShow() {
    }

    public void onDetach() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }
}
