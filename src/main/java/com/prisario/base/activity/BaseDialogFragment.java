/*
 * Builds the app's dialogs on DialogFragment for hosts that are BActivity subclasses. onAttach
 * keeps the host and its orientation. onCreateDialog makes a dialog without a title whose back key
 * goes through performDismiss. onViewCreated themes and pads the content and may slide it in.
 * updateWindow runs from onStart and from every configuration change, and it sizes, dims and
 * styles the window from the protected hooks, so subclasses change the look by overriding those
 * hooks rather than the lifecycle methods. startLoading runs loadData on BackgroundExecutor and
 * hands the result to onDataLoaded on the main thread only while the view still exists.
 */
package com.prisario.base.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import executor.BackgroundExecutor;
import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;
import util.DensityUtil;
import util.ScreenUtils;

/**
 * Base of the app's dialogs: keeps the host activity, sizes and dims the window from the
 * subclass's hooks, themes the content with the current theme and loads data off the main thread.
 */
public abstract class BaseDialogFragment<T extends BActivity> extends DialogFragment implements BindingCallback {

    /**
     * The host, cast to the subclass's activity type; context holds the same object under a second
     * name.
     */
    protected T activity;
    protected T context;
    protected boolean landscape;
    /**
     * Kept here so that a value set before the dialog exists is applied when onCreateDialog builds
     * it.
     */
    private boolean canceledOnTouchOutside = true;

    @Override
    public void onAttach(@NonNull Context attached) {
        super.onAttach(attached);
        // At run time the cast only checks for BActivity, so a host that is not a BActivity throws
        // ClassCastException here.
        this.activity = (T) attached;
        this.context = this.activity;
        this.landscape = ScreenUtils.isLandscape(attached.getResources().getConfiguration());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the dialog style from getTheme(). A back press goes through performDismiss so a
        // subclass can animate the exit, and it is ignored when the dialog is not cancelable.
        Dialog dialog = new Dialog(requireContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (isCancelable()) {
                    performDismiss();
                }
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Themes the content tree and passes this fragment as the callback that may handle single
        // views itself.
        ThemeManager.getInstance().applyTheme(view, this);
        if (getContentPadding() > 0) {
            // getContentPadding() is in dp and is converted to pixels here, then applied to all
            // four sides.
            int padding = DensityUtil.dp2px(requireContext(), getContentPadding());
            view.setPadding(padding, padding, padding, padding);
        }
        if (useCustomAnimation()) {
            final View target = getTargetView(view);
            if (target != null) {
                // Posted so the view has been laid out and getHeight() is real. The view starts
                // one full height lower and slides up into place in 200 ms; for example, a 600 px
                // sheet starts at translationY 600.
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        target.setTranslationY(target.getHeight());
                        target.animate().translationY(0).setDuration(200).start();
                    }
                });
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog's window can be styled only once the dialog is started, so size and flags are
        // set here and again on each configuration change.
        updateWindow();
    }

    private void updateWindow() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        // Nothing to style when the fragment shows no dialog.
        if (window == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        Drawable background = getBackgroundDrawable();
        // Without a drawable from the subclass the window background is transparent, so only the
        // content view's own background shows.
        window.setBackgroundDrawable(background != null ? background : new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(getWindowWidth(configuration), getWindowHeight(configuration));
        window.setDimAmount(getDimAmount());
        window.setSoftInputMode(getSoftInputMode());
        // The dim flag lets getDimAmount() darken what lies behind the dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (useCustomAnimation()) {
            // Turns off the window's own enter and exit animations so they do not run together
            // with the slide started in onViewCreated.
            window.setWindowAnimations(0);
        }
        if (isFullScreen()) {
            // Lets the content draw under a transparent status bar. The light-status-bar flag
            // makes the bar's icons dark for light content.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isLightStyle()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /** Width of the window: getWidthRatio() of the shorter screen side. */
    protected int getWindowWidth(Configuration configuration) {
        // Uses the shorter side so the width stays the same after rotation: on a 1080 by 2340
        // screen it is 1080 × 0.85 = 918 px in either orientation.
        return (int) (Math.min(ScreenUtils.getScreenWidth(activity), ScreenUtils.getScreenHeight(activity)) * getWidthRatio());
    }

    protected float getWidthRatio() {
        return 0.85f;
    }

    /** The window's soft input mode (WindowManager.LayoutParams.SOFT_INPUT_*). */
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
    }

    /** Tells the dialogs of one kind apart; 0 for none. */
    protected int getDialogId() {
        return 0;
    }

    protected int getWindowHeight(Configuration configuration) {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean useCustomAnimation() {
        return false;
    }

    /** The view that slides in when the dialog uses its own animation. */
    protected View getTargetView(View view) {
        return view;
    }

    /** Padding around the content, in dp. */
    protected int getContentPadding() {
        return 0;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /** True when the content is light, so the status bar icons are drawn dark. */
    public boolean isLightStyle() {
        return false;
    }

    public boolean isExpandedByDefault() {
        return false;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    /**
     * Updates a dialog that already exists as well as the value that later onCreateDialog calls
     * use.
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(cancel);
        }
    }

    /** Closes the dialog; subclasses may first animate it away. */
    protected void performDismiss() {
        // Allows state loss so the dismissal does not throw when it comes after the host has saved
        // its state.
        dismissAllowingStateLoss();
    }

    public FragmentManager getHostFragmentManager() {
        // Needs onAttach to have run, because activity is null before that.
        return activity.getSupportFragmentManager();
    }

    protected void onLandscapeChanged(boolean landscape) {
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // onLandscapeChanged fires only on a real flip. updateWindow runs on every change, so the
        // size and flags follow the new configuration.
        boolean nowLandscape = ScreenUtils.isLandscape(configuration);
        if (landscape != nowLandscape) {
            landscape = nowLandscape;
            onLandscapeChanged(nowLandscape);
        }
        updateWindow();
    }

    /** Runs in the background; the result goes to onDataLoaded on the main thread. */
    protected Object loadData(Object param) {
        return null;
    }

    protected void onDataLoaded(Object param, Object data) {
    }

    /** Loads off the main thread; a result that arrives after the view is gone is dropped. */
    protected void startLoading(final Object param) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // loadData runs on the background thread even if the fragment has gone in the
                // meantime; only the delivery of the result is guarded.
                final Object data = loadData(param);
                BackgroundExecutor.getInstance().runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result once the view is destroyed or the fragment is detached,
                        // so onDataLoaded never works on a missing view.
                        if (getView() != null && isAdded()) {
                            onDataLoaded(param, data);
                        }
                    }
                });
            }
        });
    }
}
