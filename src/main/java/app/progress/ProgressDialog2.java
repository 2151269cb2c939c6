/*
 * Shows a progress dialog: a vertical column with a spinning ring and an optional message, built
 * from a Builder whose defaults come from createDefault. show2 reuses a dialog already held in
 * DialogManager.dialogs under the builder's key, or creates one, and then shows it. createView
 * builds the content from the same Builder and supplies a default ring drawable when none is
 * given.
 */
package app.progress;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.progress.CommenProgressView;

import dialog.DialogManager;
import util.DensityUtil;
import util.DrawableUtil;

public class ProgressDialog2 extends DialogManager {

  private Builder params;

  /**
   * 显示一个带有提示消息的ProgressDialog
   *
   * @param context Context
   * @param message 提示消息
   */
  public static void showWithMessage(Activity context, String message) {
    Builder buider = Builder.createDefault(context);
    buider.message = message;
    show2(context, buider);
  }

  public static void show2(Activity activity, Builder params) {
    // Showing a dialog over a finishing activity's window can fail, so the call does nothing in
    // that case.
    if (activity.isFinishing()) {
      return;
    }
    // The lookup key comes from the builder and the activity; when an entry exists, that dialog is
    // shown again instead of a second one being built.
    DialogManager d = DialogManager.dialogs.get(params.getKey(activity));
    if (d == null) {
      d = new ProgressDialog2(activity, params);
    }
    d.show();
  }

  public ProgressDialog2(Context context, Builder params) {
    super(context, params);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override
  protected View createView(Context context, DialogManager.Builder p) {
    params = (Builder) p;
    // When the dialog is not focusable, FLAG_NOT_TOUCH_MODAL lets touches outside the dialog
    // window reach the windows behind it.
    if (!params.focusable) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);
    container.setGravity(Gravity.CENTER_HORIZONTAL);

    CommenProgressView progressView = new CommenProgressView(context);
    progressView.setAnimationDuration(params.animationDuration);
    progressView.setAnimationInterpolator(params.animationInterpolator);
    progressView.setAnimationRepeatMode(params.animationRepeatMode);
    // A missing drawable is replaced by a SweepRingDrawable with a 4dp ring and written back to
    // params, so later views built from this builder reuse the same drawable.
    if (params.progressDrawable == null) {
      SweepRingDrawable d = new SweepRingDrawable(DensityUtil.dpToPx(context, 4));
      // The color is set before the view gives the drawable bounds, because the ring builds its
      // gradient from the color only when its bounds change.
      d.setColor(params.color);
      params.progressDrawable = d;
    }
    progressView.setProgressDrawable(params.progressDrawable);
    // The progress view is a square of size by size pixels; createDefault makes it 48dp.
    container.addView(progressView, new LinearLayout.LayoutParams(params.size, params.size));
    // The message row is added only for a non-null message; an empty string still adds an empty
    // TextView.
    if (params.message != null) {
      TextView textView = new TextView(context);
      // messageSize is already in pixels (createDefault converts 16sp with spToPx), so the unit
      // here is PX, not SP.
      textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.messageSize);
      textView.setText(params.message);
      textView.setTextColor(params.textColor);
      textView.setGravity(Gravity.CENTER_HORIZONTAL);
      textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      lp.topMargin = params.messageTopMargin;
      container.addView(textView, lp);
    }
    return container;
  }

  public static class Builder extends DialogManager.Builder {
    public Drawable progressDrawable;
    public boolean focusable;
    public float messageSize;
    public String message; // 显示的message
    public int messageTopMargin;
    public int size; // progess 大小
    public int color;
    public int textColor;
    public Interpolator animationInterpolator;
    public int animationDuration;
    public int animationRepeatMode;

    /**
     * Defaults: 168dp wide, height wrapping the content, 16dp side and bottom padding with 24dp
     * top padding, a 16dp gap above the message, dim 0.35, and cancelable and cancelOnTouchOutside
     * both false.
     */
    public static Builder createDefault(Context context) {
      Builder b = new Builder();
      b.size = DensityUtil.dpToPx(context, 48);
      b.width = DensityUtil.dpToPx(context, 168);
      b.height = LinearLayout.LayoutParams.WRAP_CONTENT;
      b.background = DrawableUtil.createRoundDrawable(DensityUtil.dpToPx(context, 8), 0x40000000);
      b.focusable = true;
      b.messageSize = DensityUtil.spToPx(context, 16);
      b.dimAmount = 0.35f;
      int horPadding = DensityUtil.dpToPx(context, 16);
      int verPadding = DensityUtil.dpToPx(context, 24);
      b.paddingLeft = horPadding;
      b.paddingRight = horPadding;
      b.paddingTop = verPadding;
      b.paddingBottom = DensityUtil.dpToPx(context, 16);
      b.messageTopMargin = DensityUtil.dpToPx(context, 16);
      b.textColor = 0xccffffff;
      b.animationDuration = 800;
      b.animationInterpolator = new LinearInterpolator();
      b.animationRepeatMode = ValueAnimator.RESTART;
      b.color = Color.WHITE;
      b.cancelable = false;
      b.cancelOnTouchOutside = false;
      return b;
    }

    @Override
    public int hashCode() {
      // Mixes the superclass hash with message (0 when null), messageTopMargin, size and the bit
      // pattern of messageSize, in the usual multiply-by-31 chain.
      int result = super.hashCode() * 31;
      result = result + (message == null ? 0 : message.hashCode());
      result = 31 * result + messageTopMargin;
      result = 31 * result + size;
      result = 31 * result + Float.floatToIntBits(messageSize);
      return result;
    }
  }
}
