/*
 * Base dialog fragment that shows subclass content inside a Material bottom sheet. onCreateView
 * inflates a fixed layout holding a CoordinatorLayout and a rounded corner frame, attaches a
 * BottomSheetBehavior to that frame, and adds the view from createContentView at the bottom of it.
 * The window is full screen and match-parent, while the content size comes from getSheetWidth and
 * getSheetHeight and is recomputed when orientation flips. The sheet's hideable flag follows
 * isCancelable, and performDismiss can slide the sheet to hidden first, with sheetCallback
 * finishing the dismiss once STATE_HIDDEN is reached.
 */
package basefragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prisario.base.activity.BActivity;
import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.view.MyCornerFrameLayout;

import app.privacy.LayoutIds;
import app.privacy.ViewIds;

import util.ScreenUtils;

public abstract class BaseBottomSheetDialog<T extends BActivity>
        extends BaseDialogFragment<T> {
    protected FrameLayout rootFrame;
    protected CoordinatorLayout coordinatorLayout;
    protected MyCornerFrameLayout cornerFrame;
    protected BottomSheetBehavior<FrameLayout> bottomSheetBehavior;
    protected View contentView;
    /**
     * When true, performDismiss first animates the sheet to hidden instead of dismissing at once;
     * subclasses set it.
     */
    protected boolean shouldCollapseOnBack;
    /**
     * Held in a field so onDestroyView removes the same instance that onCreateView registered.
     * Reaching STATE_HIDDEN, by a swipe or by performDismiss, calls performDismiss again, which
     * now dismisses for real because the state is already hidden.
     */
    protected final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View view, float slideOffset) {
        }

        @Override
        public void onStateChanged(View view, int state) {
            if (state == BottomSheetBehavior.STATE_HIDDEN) {
                performDismiss();
            }
        }
    };

    protected abstract View createContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    /**
     * Null keeps the corner frame's own radii; a non-null array is passed to setRadiusArray.
     */
    protected float[] getCornerRadii() {
        return null;
    }

    /**
     * Sizes the content view inside the sheet, not the window; read at creation and again when
     * orientation flips.
     */
    protected int getSheetWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getSheetHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Final so the window always covers the screen; only the sheet's content is sized by the
     * subclass.
     */
    @Override
    protected final int getWindowWidth(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final int getWindowHeight(Configuration configuration) {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected final boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean useCustomAnimation() {
        return true;
    }

    /**
     * Points the base class at the sheet frame rather than the root view.
     */
    @Override
    protected View getTargetView(View view) {
        return this.cornerFrame;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        boolean nowLandscape = ScreenUtils.isLandscape(configuration);
        // The stored landscape flag is compared before super is called, and params are rewritten
        // only when orientation differs and content exists.
        if (landscape != nowLandscape && this.contentView != null) {
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            layoutParams.width = getSheetWidth(configuration);
            layoutParams.height = getSheetHeight(configuration);
            this.contentView.setLayoutParams(layoutParams);
        }
        super.onConfigurationChanged(configuration);
    }

    @Override
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootFrame = (FrameLayout) layoutInflater.inflate(LayoutIds.bottomSheetDialog, null);
        this.coordinatorLayout = this.rootFrame.findViewById(ViewIds.coordinatorLayout);
        this.cornerFrame = this.rootFrame.findViewById(ViewIds.cornerFrame);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.cornerFrame);
        // Swipe-to-hide is allowed only while the dialog is cancelable; setCancelable keeps this
        // in step later.
        this.bottomSheetBehavior.setHideable(isCancelable());
        this.bottomSheetBehavior.addBottomSheetCallback(this.sheetCallback);
        // First setup (isUpdate false) expands the sheet before any content is added.
        applyBehaviorState(this.bottomSheetBehavior, landscape, false);
        float[] cornerRadii = getCornerRadii();
        if (cornerRadii != null) {
            this.cornerFrame.setRadiusArray(cornerRadii);
        }
        this.contentView = createContentView(layoutInflater, this.cornerFrame, bundle);
        // A view that createContentView already attached is left as is; only an unparented view
        // gets the computed size and bottom gravity.
        if (this.contentView.getParent() == null) {
            Configuration configuration = activity.getResources().getConfiguration();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getSheetWidth(configuration), getSheetHeight(configuration));
            // Gravity.BOTTOM pins the content to the bottom of the sheet.
            layoutParams.gravity = Gravity.BOTTOM;
            this.cornerFrame.addView(this.contentView, layoutParams);
        }
        // The outside area dismisses only when cancelable, resumed and cancel-on-touch-outside all
        // hold, and it consumes the touch in every case.
        this.rootFrame.findViewById(ViewIds.touchOutside).setOnTouchListener((view, motionEvent) -> dismissOnTouchOutside(view, motionEvent));
        // The sheet consumes touches its children do not handle, so they never reach the outside
        // view beneath and dismiss the dialog.
        this.cornerFrame.setOnTouchListener((view, motionEvent) -> consumeTouch(view, motionEvent));
        // Exposes a dismiss accessibility action only while cancelable, matching the touch-outside
        // rule.
        ViewCompat.setAccessibilityDelegate(this.cornerFrame, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                boolean dismissable = false;
                if (BaseBottomSheetDialog.this.isCancelable()) {
                    nodeInfo.addAction(AccessibilityNodeInfoCompat.ACTION_DISMISS);
                    dismissable = true;
                }
                nodeInfo.setDismissable(dismissable);
            }

            @Override
            public boolean performAccessibilityAction(View view, int action, Bundle args) {
                // Other actions, or dismiss while not cancelable, fall back to default handling.
                if (action != AccessibilityNodeInfoCompat.ACTION_DISMISS || !BaseBottomSheetDialog.this.isCancelable()) {
                    return super.performAccessibilityAction(view, action, args);
                }
                BaseBottomSheetDialog.this.dismissAllowingStateLoss();
                return true;
            }
        });
        return this.rootFrame;
    }

    private boolean dismissOnTouchOutside(View view, MotionEvent motionEvent) {
        if (isCancelable() && isResumed() && isCanceledOnTouchOutside()) {
            dismissAllowingStateLoss();
        }
        return true;
    }

    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * Overridable hook; onLandscapeChanged calls it with isUpdate true, which the base version
     * ignores.
     */
    protected void applyBehaviorState(BottomSheetBehavior<FrameLayout> behavior, boolean landscape, boolean isUpdate) {
        // On first setup open the sheet fully expanded and never stop at the collapsed state
        if (!isUpdate) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Peek height Integer.MAX_VALUE together with skipCollapsed leaves expanded and hidden
            // as the only resting states.
            behavior.setPeekHeight(Integer.MAX_VALUE);
            behavior.setSkipCollapsed(true);
        }
    }

    /**
     * Turns the CoordinatorLayout's touch interception off or on; the behavior drags the sheet
     * through that interception. Does nothing before onCreateView.
     */
    protected void requestDisallowTouch(boolean disallow) {
        CoordinatorLayout layout = this.coordinatorLayout;
        if (layout != null) {
            layout.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public void onDestroyView() {
        BottomSheetBehavior<FrameLayout> behavior = this.bottomSheetBehavior;
        if (behavior != null) {
            // Removes the callback so a later hide cannot call performDismiss for a destroyed
            // view.
            behavior.removeBottomSheetCallback(this.sheetCallback);
        }
        super.onDestroyView();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        BottomSheetBehavior<FrameLayout> behavior = this.bottomSheetBehavior;
        if (behavior != null) {
            behavior.setHideable(cancelable);
        }
    }

    @Override
    protected void onLandscapeChanged(boolean landscape) {
        super.onLandscapeChanged(landscape);
        BottomSheetBehavior<FrameLayout> behavior = this.bottomSheetBehavior;
        if (behavior != null) {
            applyBehaviorState(behavior, landscape, true);
        }
    }

    @Override
    protected void performDismiss() {
        BottomSheetBehavior<FrameLayout> behavior = this.bottomSheetBehavior;
        // Dismisses at once when there is no sheet, collapse-on-back is off, or the sheet is
        // already hidden; otherwise it only hides the sheet, and sheetCallback calls back here on
        // STATE_HIDDEN, this time taking the first branch.
        if (behavior == null || !this.shouldCollapseOnBack || behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            super.performDismiss();
        } else {
            this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }
}
