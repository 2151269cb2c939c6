/*
 * Base for popups that subclasses fill from a layout resource, optionally setting focus, outside
 * touch, background and animation. The PopupWindow is built lazily on the first show and reused
 * for later shows, and dismiss only hides it. A popup that can't rotate drops its window when the
 * screen width changes, so the next show builds a fresh one.
 */
package popup;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup window inflated from a layout and dropped below an anchor view. A popup that can't
 * rotate closes when the activity's window changes width (a rotation).
 */
public abstract class BaseDropDownPopup<T extends Activity> {

    protected final T activity;
    protected final boolean canRotate;
    protected PopupWindow popupWindow;

    public BaseDropDownPopup(T activity, boolean canRotate) {
        this.activity = activity;
        this.canRotate = canRotate;
    }

    /** Builds the window at the first show, once the subclass's fields are set. */
    private void init() {
        // Inflated with no parent, so the root's layout attributes are ignored and the window
        // wraps its content.
        View content = activity.getLayoutInflater().inflate(getLayoutRes(), null);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, isFocusable());
        popupWindow.setOutsideTouchable(isOutsideTouchable());
        popupWindow.setBackgroundDrawable(getBackground());
        // A style of 0 keeps PopupWindow's default animation.
        if (getAnimationStyle() != 0) {
            popupWindow.setAnimationStyle(getAnimationStyle());
        }
        // One listener is added per built window. After a rebuild a new listener takes over,
        // because the old one removed itself.
        if (!canRotate) {
            activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Only a width change counts, so a height-only change, such as a system bar
                    // showing, leaves the popup open. Going from 1080 to 2340 wide closes it.
                    if (right - left != oldRight - oldLeft) {
                        v.removeOnLayoutChangeListener(this);
                        dismiss();
                        // Cleared so that show() calls init() again and rebuilds against the new
                        // layout.
                        popupWindow = null;
                    }
                }
            });
        }
    }

    protected abstract int getLayoutRes();

    protected int getAnimationStyle() {
        return 0;
    }

    protected boolean isOutsideTouchable() {
        return true;
    }

    protected boolean isFocusable() {
        return false;
    }

    protected Drawable getBackground() {
        return null;
    }

    /** Drops the popup below the anchor. */
    protected void showAt(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public void show(View anchor) {
        // Nothing is shown on a finishing activity, and no window is built for it.
        if (!activity.isFinishing()) {
            if (popupWindow == null) {
                init();
            }
            showAt(anchor);
        }
    }

    public void dismiss() {
        // Does nothing before the first show, after the window was dropped, or when it is already
        // hidden.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
