/*
 * Draws a rotary knob as a 240-degree arc track with a progress arc over it and a thumb drawable
 * turned to match the progress. layout derives a square thumb area from the view size and grows it
 * outward into the arc rectangle; measure picks a size from the same stroke and radius when the
 * parent allows. The sweep gradient and blur filter are built on first touch and dropped in
 * layout, because they depend on the arc's center and the stroke width.
 */
package app.rotate;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.ui.util.ColorUtils;

public class ArcRotate extends RotateBase {
    private final Paint paint;
    private final RectF arcBounds;
    private SweepGradient sweepGradient;
    private BlurMaskFilter blurFilter;

    public ArcRotate(Context context,
                     int strokeWidth,
                     int radius,
                     Drawable thumbDrawable,
                     int progressColor,
                     int backgroundColor,
                     int secondaryColor,
                     int[] gradientColors) {
        super(context, strokeWidth, radius, thumbDrawable, null, progressColor, backgroundColor, secondaryColor, gradientColors);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        arcBounds = new RectF();
        // The radius used by measure and layout is two thirds of the one passed in.
        this.radius = this.radius * 2 / 3;
    }

    private void drawArcProgress(Canvas canvas, boolean touching) {
        paint.setShader(null);
        paint.setMaskFilter(null);
        paint.setColor(progressColor);
        // The arc starts at -210 degrees, the lower left, and sweeps 240 clockwise to the lower
        // right, leaving a 120-degree gap at the bottom; this full pass is the track in
        // progressColor.
        canvas.drawArc(arcBounds, -210, 240, false, paint);
        // While touching, the progress part uses the gradient or secondaryColor with a solid blur
        // glow; otherwise it is drawn plain in backgroundColor.
        if (touching) {
            if (gradientColors != null) {
                applySweepGradient(paint);
            } else {
                paint.setShader(null);
                paint.setColor(secondaryColor);
            }
            applyBlurFilter(paint);
        } else {
            paint.setShader(null);
            paint.setMaskFilter(null);
            paint.setColor(backgroundColor);
        }

        // Progress 0..100 maps onto the same 240 degrees, so 50 sweeps 120.
        float sweepAngle = 240f * progress / 100f;
        canvas.drawArc(arcBounds, -210, sweepAngle, false, paint);
    }

    private void drawThumb(Canvas canvas, boolean touching) {
        float sweepAngle = 240f * progress / 100f;
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        canvas.save();
        // Rotation is sweep minus 120, so progress 0, 50 and 100 turn the thumb by -120, 0 and
        // +120 degrees; save and restore keep the rotation off the arc drawn afterwards.
        canvas.rotate(sweepAngle - 240f / 2, cx, cy);
        if (thumbDrawable != null) {
            // Sets active or disabled on every draw, replacing the pressed or normal state set by
            // RotateBase.updateThumbState.
            thumbDrawable.setState(touching ? ColorUtils.stateActive : ColorUtils.stateDisabled);
            thumbDrawable.setBounds(bounds);
            thumbDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private void applyBlurFilter(Paint paint) {
        if (blurFilter == null) {
            blurFilter = new BlurMaskFilter(strokeWidth / 2f, BlurMaskFilter.Blur.SOLID);
        }
        if (paint != null) {
            paint.setMaskFilter(blurFilter);
        }
    }

    private void applySweepGradient(Paint paint) {
        if (sweepGradient == null) {
            float cx = arcBounds.centerX();
            float cy = arcBounds.centerY();
            sweepGradient = new SweepGradient(cx, cy, gradientColors, null);
            Matrix matrix = new Matrix();
            sweepGradient.getLocalMatrix(matrix);
            // SweepGradient begins at the 3 o'clock direction; turning it 90 degrees puts its seam
            // at the bottom, inside the arc's gap.
            matrix.setRotate(90f, cx, cy);
            sweepGradient.setLocalMatrix(matrix);
        }
        if (paint != null) {
            paint.setShader(sweepGradient);
        }
    }

    @Override
    public void draw(Canvas canvas, boolean touching) {
        drawThumb(canvas, touching);
        drawArcProgress(canvas, touching);
    }

    @Override
    public int[] measure(int widthMeasureSpec, int heightMeasureSpec, int hPaddingStart, int vPaddingStart, int pHPaddingStart, int pVPaddingStart, int pHPaddingEnd, int pVPaddingEnd) {
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.AT_MOST && thumbDrawable != null) {
            int wpx = pHPaddingStart + pHPaddingEnd;
            // Width is twice (two strokes plus radius) plus the thumb width and padding, capped by
            // the spec: stroke 4, radius 30, thumb 100 and padding 20 give 76 + 120 = 196.
            int size = strokeWidth * 2 + radius;
            size *= 2;
            size += thumbDrawable.getIntrinsicWidth() + wpx;
            int specSize = View.MeasureSpec.getSize(widthMeasureSpec);
            if (specSize > 0 && size > specSize) {
                size = specSize;
            }
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST && thumbDrawable != null) {
            int hpx = pVPaddingStart + pVPaddingEnd;
            // Height counts the stroke-and-radius term once, not twice.
            int size = strokeWidth * 2 + radius;
            size += thumbDrawable.getIntrinsicHeight() + hpx;
            int specSize = View.MeasureSpec.getSize(heightMeasureSpec);
            if (specSize > 0 && size > specSize) {
                size = specSize;
            }
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
        }
        return new int[]{
                widthMeasureSpec,
                heightMeasureSpec
        };
    }

    @Override
    public void layout(int w, int h, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        paint.setStrokeWidth(strokeWidth);
        // With w 196, paddings of 10, stroke 4 and radius 30, the thumb square is 196-20-8-120 =
        // 48 px, placed at 74,74; the arc rectangle then grows by 2+30 on each side to 112 px.
        int size = w - paddingLeft - paddingRight - strokeWidth * 2 - radius * 4;
        bounds.set(0, 0, size, size);
        bounds.offsetTo(paddingLeft + strokeWidth + radius * 2, paddingTop + strokeWidth + radius * 2);
        arcBounds.set(bounds);
        float inset = strokeWidth / 2f + radius;
        arcBounds.inset(-inset, -inset);
        sweepGradient = null;
        blurFilter = null;
    }
}
