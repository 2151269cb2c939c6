package util;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import java.util.LinkedList;

/**
 * Small view helpers: background, visibility, enabled and selected state, layout callbacks and a
 * walk over a view tree. Every helper ignores a null view.
 */
public class ViewUtils {

    /** Visits a view during {@link #traverse}; returning true skips the view's children. */
    public interface ViewVisitor {
        boolean visit(View view, boolean parent);
    }

    /** Breadth-first walk over the descendants of root (root itself is not visited). */
    public static void traverse(View root, ViewVisitor visitor) {
        if (!(root instanceof ViewGroup) || visitor == null) return;
        LinkedList<ViewGroup> queue = new LinkedList<>();
        queue.add((ViewGroup) root);
        while (!queue.isEmpty()) {
            ViewGroup group = queue.removeFirst();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                boolean isGroup = child instanceof ViewGroup;
                if (!visitor.visit(child, isGroup) && isGroup) {
                    queue.add((ViewGroup) child);
                }
            }
        }
    }

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) view.setBackground(drawable);
    }

    public static void setBackgroundCompat(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void applyPopupBackground(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static void setBackgroundTint(View view, int color) {
        if (view != null) ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }

    public static void setImageBitmap(ImageView view, Bitmap bitmap) {
        if (view != null) view.setImageBitmap(bitmap);
    }

    public static boolean isVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setGone(View view, boolean gone) {
        setVisible(view, !gone);
    }

    public static void setHidden(View view, boolean hidden) {
        setVisible(view, !hidden);
    }

    /** Hides the view: gone, or only invisible (keeping its space) when gone is false. */
    public static void hide(View view, boolean gone) {
        if (view != null) view.setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isEnabled(View view) {
        return view != null && view.isEnabled();
    }

    /** Enables or disables the view and, for a group, every descendant. */
    public static void setEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public static void setViewEnabled(View view, boolean enabled) {
        setEnabled(view, enabled);
    }

    /** Enables the view and shows a disabled view half transparent. */
    public static void setEnabledAlpha(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void setSelected(View view, boolean selected) {
        if (view != null) view.setSelected(selected);
    }

    public static boolean isRtl(View view) {
        return view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Runs action now when the view is laid out, else once after its next layout. */
    public static void runWhenLaidOut(final View view, final Runnable action) {
        if (view == null || action == null) return;
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }

    public static void whenLaidOut(View view, Runnable action) {
        runWhenLaidOut(view, action);
    }
}
