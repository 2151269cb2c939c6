/*
 * Shows the equalizer-enable popup when the user taps one of the registered views while the linked
 * select box is off. onTouch follows the gesture: ACTION_DOWN records where it started and whether
 * that point falls in a registered view outside the toolbar, and ACTION_UP shows the popup if the
 * finger stayed within the touch slop. onTouch returns false in every case, so it only watches
 * events and never consumes them.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.SelectBox;

import menu.EqualizerEnablePopup;

import app.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class TouchPopupHandler {

    private final BaseActivity activity;
    private SelectBox selectBox;
    private final List<View> touchViews;
    private boolean enabled = true;
    /**
     * System touch slop in pixels, the largest movement that still counts as a tap.
     */
    private final float touchSlop;
    private float downX, downY;
    private boolean pressed;
    private View anchorView;
    private int popupColor;

    public TouchPopupHandler(BaseActivity activity) {
        this.activity = activity;
        touchViews = new ArrayList<>();
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }


    public void addTouchViews(View... views) {
        for (View view : views) {
            touchViews.add(view);
        }
    }

    /**
     * Hit test in screen coordinates with inclusive edges. It returns true as soon as any
     * registered view contains the point.
     */
    private boolean isPointInViews(float x, float y) {
        int[] location = new int[2];
        for (View view : touchViews) {
            view.getLocationOnScreen(location);
            int left = location[0];
            int right = location[0] + view.getWidth();
            int top = location[1];
            int bottom = location[1] + view.getHeight();
            if (x >= left && x <= right && y >= top && y <= bottom) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses anchorView when set, otherwise the activity's toolbar. Taps that start on it never open
     * the popup.
     */
    private boolean isPointInToolbar(float x, float y) {
        View v = anchorView;
        if (v == null && activity != null) {
            v = activity.findViewById(R.id.toolbar);
        }
        if (v != null) {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int left = location[0];
            int right = location[0] + v.getWidth();
            int top = location[1];
            int bottom = location[1] + v.getHeight();
            if (x >= left && x <= right) {
                return y >= top && y <= bottom;
            }
        }
        return false;
    }

    public boolean onTouch(MotionEvent event) {
        // Does nothing when disabled, when no select box is set, or when the box is already
        // selected, because the effect is then already on.
        if (enabled && selectBox != null) {
            if (selectBox.isSelected()) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Raw coordinates are used because the hit tests compare against on-screen
                // locations.
                downX = event.getRawX();
                downY = event.getRawY();
                if (isPointInToolbar(downX, downY)) {
                    pressed = false;
                } else {
                    pressed = isPointInViews(downX, downY);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // 移动距离未超过 touchSlop 时视为点击
                if ((float) Math.sqrt(dx * dx + dy * dy) <= touchSlop) {
                    int color = popupColor;
                    // A color of 0 means the theme's primary color is used.
                    if (color == 0) {
                        color = ThemeManager.getInstance().getTheme().getPrimaryColor();
                    }
                    // The popup is anchored on the select box, not on the view that was tapped.
                    new EqualizerEnablePopup(activity, color).show(selectBox);
                }
            }
        }
        return false;
    }

    public void setSelectBox(SelectBox selectBox) {
        this.selectBox = selectBox;
    }
}
