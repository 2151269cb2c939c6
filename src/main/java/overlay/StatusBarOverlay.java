/*
 * Owns a single-line TextView shown as a system overlay window and maps the shared OverlaySettings
 * onto its text, colors, gravity and window geometry. addOverlay builds the view, the
 * WindowManager handle and the layout params on its first call, and later calls reuse them.
 * updateLayoutParams turns the settings into touch flags, width, x, y and height, and updateLayout
 * pushes them to the window only while the view is attached. Clicking the view toggles playback,
 * which can reach it only when the settings make the window touchable.
 */
package overlay;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import app.playback.AudioController;

import app.progress.Interpolation;

import util.AppContext;
import util.Logger;
import util.ScreenUtils;
import util.FloatUtil;
import util.DensityUtil;
import util.ViewUtils;

/**
 * 状态栏悬浮窗口视图
 */
public class StatusBarOverlay {
    private final OverlaySettings settings;
    /**
     * The window handle, text view and params stay null until the first addOverlay, and removal
     * keeps them for reuse.
     */
    private WindowManager windowManager;
    private TextView textView;
    private WindowManager.LayoutParams layoutParams;

    public StatusBarOverlay(OverlaySettings settings) {
        this.settings = settings;
    }

    /**
     * The background is a rounded shape in the text color at reduced opacity: alpha is scaled by
     * 51, so a setting of 0.5 gives 25 out of 255 after truncation.
     */
    private TextView createTextView(Context context) {
        int paddingHorizontal = DensityUtil.dp2px(context, 6f);
        int paddingVertical = DensityUtil.dp2px(context, 1f);
        TextView contentView = new TextView(context);
        contentView.setMaxLines(1);
        contentView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Alignment follows gravity, so setGravity alone places the text within the view.
        contentView.setTextAlignment(TextView.TEXT_ALIGNMENT_GRAVITY);
        contentView.setTextSize(Interpolation.lerp(10f, 16f, settings.getTextScale()));
        contentView.setTextColor(settings.getColor());
        contentView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DensityUtil.dp2px(context, 100f));
        bg.setColor(settings.getColor());
        bg.setAlpha((int) (settings.getAlpha() * 51));
        contentView.setBackground(bg);
        contentView.setGravity(settings.getGravity());
        contentView.setOnClickListener(StatusBarOverlay::onOverlayClick);
        return contentView;
    }

    /**
     * Height is derived from the text size without a measure pass: text size plus one line of
     * spacing plus vertical padding, with 0.5 added so the int cast rounds. For 40px text,
     * multiplier 1, extra 0 and padding 3+3, this gives 86.5, so the window is 86px tall.
     */
    private float measureHeight() {
        if (textView != null) {
            float spacing = (textView.getLineSpacingMultiplier() * textView.getTextSize() + textView.getLineSpacingExtra());
            return textView.getTextSize() + spacing + textView.getPaddingTop() + textView.getPaddingBottom() + 0.5f;
        }
        return 0;
    }

    private static void onOverlayClick(View v) {
        AudioController.getInstance().playOrPause();
    }

    private void updateLayoutParams() {
        // Without the application context nothing is recomputed, and the previous params stay in
        // place.
        Application application = AppContext.getInstance().getApplication();
        if (application == null) {
            return;
        }
        // A touchable overlay receives clicks; otherwise touches pass through to the windows below
        int updated = settings.isTouchable() ? layoutParams.flags & ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL & ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE : layoutParams.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        layoutParams.flags = updated;
        int screenWidth = ScreenUtils.getScreenWidth(application);
        int screenHeight = ScreenUtils.getScreenHeight(application);
        float widthRatio = Interpolation.lerp(0.2f, 1f, settings.getWidthRatio());
        // Below full width, the window is sized to that fraction and shifted by offsetX across the
        // leftover space: on a 1080px screen at 0.6 it is 648px wide, and x is 432 times offsetX.
        // At full width it matches the parent, with x at 0.
        if (!FloatUtil.isEqual(widthRatio, 1f)) {
            layoutParams.width = (int) (screenWidth * widthRatio);
            layoutParams.x = (int) ((screenWidth - layoutParams.width) * settings.getOffsetX());
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.x = 0;
        }
        // Height is computed before y because the upper bound passed to lerpInt subtracts the
        // height and a 2dp margin from the screen height.
        float actualHeight = measureHeight();
        int edgeMargin = DensityUtil.dp2px(application, 2f);
        layoutParams.y = Interpolation.lerpInt(edgeMargin, (int) (screenHeight - actualHeight - edgeMargin), settings.getOffsetY());
        layoutParams.height = (int) actualHeight;
        if (Logger.DEBUG) {
            Log.e("StatusBarOverlayView", "updateLayoutParams width:" + layoutParams.width + " height:" + layoutParams.height + " x:" + layoutParams.x + " y:" + layoutParams.y);
        }
    }

    /**
     * The finally step detaches the view from its parent even when removeView throws, and the
     * parent is what isAttached checks.
     */
    public void removeOverlay() {
        if (this.textView != null) {
            try {
                windowManager.removeView(this.textView);
            } catch (Exception e) {
                Logger.e("DeskLurUiController", e);
            } finally {
                ViewUtils.removeFromParent(this.textView);
            }
        }
    }

    public boolean isAttached() {
        return textView != null && textView.getParent() != null;
    }

    public void updateAlpha() {
        if (this.textView != null) {
            Drawable drawable = this.textView.getBackground();
            if (drawable != null) {
                drawable.setAlpha((int) ((settings.getAlpha()) * 51));
            }
        }
    }

    public void updateGravity() {
        if (textView != null) {
            textView.setGravity(settings.getGravity());
        }
    }

    /**
     * Params are recomputed whenever they exist, so settings changed while hidden are already in
     * place for the next addView.
     */
    public void updateLayout() {
        if (this.layoutParams != null) {
            updateLayoutParams();
            if (isAttached()) {
                try {
                    windowManager.updateViewLayout(this.textView, layoutParams);
                } catch (Exception e) {
                    Logger.e("StatusBarOverlayView", e);
                }
            }
        }
    }

    /**
     * A fresh drawable replaces the background, as in createTextView, so color and alpha are
     * reapplied together.
     */
    public void updateColor() {
        if (this.textView != null) {
            this.textView.setTextColor(settings.getColor());
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(DensityUtil.dp2px(this.textView.getContext(), 100f));
            bg.setColor(settings.getColor());
            bg.setAlpha((int) (settings.getAlpha() * 51));
            this.textView.setBackground(bg);
        }
    }

    /**
     * Text size changes the height from measureHeight, so the layout is recomputed as well.
     */
    public void updateTextSize() {
        if (this.textView != null) {
            this.textView.setTextSize(Interpolation.lerp(10f, 16f, settings.getTextScale()));
            updateLayout();
        }
    }

    public void setText(String text) {
        if (this.textView != null) {
            this.textView.setText(text);
        }
    }

    public void addOverlay() {
        Context context = AppContext.getInstance().getApplication();
        if (context == null) {
            return;
        }
        if (textView == null) {
            textView = createTextView(context);
        }
        // The window type depends on SDK level: TYPE_APPLICATION_OVERLAY from Android O,
        // TYPE_PHONE before. TOP|LEFT gravity makes x and y offsets from the top-left corner.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
            layoutParams.format = PixelFormat.TRANSLUCENT;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.alpha = 0.7f;
            // The view already exists here, so measureHeight gives a nonzero height for the first
            // layout.
            updateLayoutParams();
        }
        // Errors from addView are logged and not rethrown.
        try {
            windowManager.addView(textView, layoutParams);

        } catch (Exception e) {
            Logger.e("StatusBarOverlayView", e);
        }
    }

}
