/*
 * Drop-down popup that inflates popup_enable_equalizer on a rounded background with 4dp corners,
 * filled with the color passed in. It is focusable and is not dismissed by touches outside it.
 * Before showing, showAt makes sure an anchor that has been scrolled above the screen is brought
 * back into view.
 */
package menu;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewParent;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import popup.BaseDropDownPopup;
import util.DensityUtil;
import util.DrawableUtil;
import util.LayoutDirectionUtil;

public class EqualizerEnablePopup extends BaseDropDownPopup<BaseActivity> {

    private final int color;

    public EqualizerEnablePopup(BaseActivity activity, int color) {
        super(activity, true);
        this.color = color;
    }

    @Override
    protected int getAnimationStyle() {
        return R.style.EditMorePopupAnim;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_enable_equalizer;
    }

    @Override
    protected boolean isOutsideTouchable() {
        return false;
    }


    @Override
    protected boolean isFocusable() {
        return true;
    }

    @Override
    protected void showAt(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // A negative screen y means the anchor's top lies above the top of the screen.
        if (location[1] < 0) {
            // Anchor is above the screen: scroll the nearest vertically scrollable ancestor back to the top
            View view = anchor;
            while (true) {
                ViewParent parent = view.getParent();
                if (!(parent instanceof View)) {
                    break;
                }
                view = (View) parent;
                // canScrollVertically(-1) is true only for an ancestor that is scrolled down. The
                // first such ancestor is reset to the top, and the walk stops at the first parent
                // that is not a View.
                if (view.canScrollVertically(-1)) {
                    view.scrollTo(0, 0);
                    break;
                }
            }
        }
        // In RTL layouts the x offset is the negative anchor width, which moves the popup to the
        // other side of the anchor. The popup sits 8dp below the anchor.
        popupWindow.showAsDropDown(anchor, LayoutDirectionUtil.isRtl(activity) ? -anchor.getWidth() : 0, DensityUtil.dpToPx(activity, 8));
    }

    @Override
    protected Drawable getBackground() {
        return DrawableUtil.createRoundRect(DensityUtil.dpToPx(activity, 4), color);
    }
}
