/*
 * Locates the AppBarLayout near a view and switches dragging on or off for every behavior-managed
 * child of a CoordinatorLayout. findAppBarLayout searches upward, then across one level of
 * children. setDragEnabled defers the actual change with post, so it lands after the caller
 * returns.
 */
package app.ui.behavior;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.prisario.music.view.behavior.DragViewBehavior;
import com.prisario.music.view.behavior.FixScrollingFooterBehavior;

public class AppBarHelper {
    /**
     * Returns the first direct AppBarLayout child of the nearest CoordinatorLayout found within
     * five ancestors; null if either search fails.
     */
    public static AppBarLayout findAppBarLayout(View view) {
        ViewGroup wrapper = null;

        // Look for an enclosing CoordinatorLayout at most 5 levels up
        ViewParent parent = view.getParent();
        for (int i = 0; i < 5 && parent != null; i++) {
            if (parent instanceof CoordinatorLayout) {
                wrapper = (CoordinatorLayout) parent;
                break;
            }
            parent = parent.getParent();
        }
        if (wrapper == null) {
            return null;
        }
        int childCount = wrapper.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = wrapper.getChildAt(i);
            if (child instanceof AppBarLayout) {
                return (AppBarLayout) child;
            }
        }
        return null;
    }

    /**
     * Applies the flag per child according to its behavior type; children with no behavior, or an
     * unlisted type, are left as they are.
     */
    private static void setChildrenDragEnabled(CoordinatorLayout coordinatorLayout, boolean enabled) {
        for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
            View child = coordinatorLayout.getChildAt(i);
            // The cast holds because direct children of a CoordinatorLayout carry its
            // LayoutParams.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            CoordinatorLayout.Behavior behavior = lp.getBehavior();

            if (behavior instanceof AppBarLayout.Behavior) {
                AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
                // A null callback restores the default drag handling; the anonymous callback
                // refuses every drag.
                appBarLayoutBehavior.setDragCallback(enabled ? null : new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(AppBarLayout appBarLayout) {
                        return false;
                    }
                });
            } else if (behavior instanceof DragViewBehavior) {
                ((DragViewBehavior) behavior).setDragEnable(enabled);
            } else if (behavior instanceof FixScrollingFooterBehavior) {
                ((FixScrollingFooterBehavior) behavior).setDragEnable(enabled);
            } else if (behavior instanceof AppBarLayout.ScrollingViewBehavior) {
                // The scrolling behavior is replaced for good, so later calls reach the
                // DragViewBehavior branch for this child.
                DragViewBehavior newBehavior = new DragViewBehavior();
                newBehavior.setDragEnable(enabled);
                lp.setBehavior(newBehavior);
            }

            if (!enabled && child instanceof AppBarLayout) {
                AppBarLayout appBarLayout = (AppBarLayout) child;
                // Disabling also snaps the app bar fully open without animation.
                appBarLayout.setExpanded(true, false);
            }
        }
    }

    public static void setDragEnabled(final CoordinatorLayout coordinatorLayout, final boolean enabled) {
        if (coordinatorLayout == null) {
            return;
        }
        // Deferred to the layout's message queue; a null layout is ignored.
        coordinatorLayout.post(() -> setChildrenDragEnabled(coordinatorLayout, enabled));
    }
}
