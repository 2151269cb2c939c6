/*
 * Draws one piece of text centred in its bounds and treats a tap on the drawn block as a click. On
 * each draw it wraps the text to the bounds width, shrinking the font in up to five steps until
 * the lines fit maxLines, and records the drawn area in touchArea. onTouch tests touches against
 * touchArea, so no tap can register before the first draw that produces lines. Many LyricStyle
 * methods are empty or return fixed values. Only setBounds, setNormalColor, setNormalTextSize,
 * setLineSpacing, setMaxLines and the clearing posted by attach change what is drawn.
 */
package app.lyric.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.music.model.lrc.view.LyricView;

import lyric.LyricLoader;
import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LyricText implements LyricStyle {

    private Paint paint;
    private final List<String> lines;
    /**
     * Line limit; zero or less means no limit.
     */
    private int maxLines = -1;
    private String text;
    /**
     * Starting and smallest font sizes for the shrink loop; setNormalTextSize changes only the
     * starting one.
     */
    private float textSize = 32;
    private float minTextSize = 12;
    /**
     * Gap between lines; the constructor takes it from the default Paint's font spacing, before
     * any text size is set.
     */
    private float lineSpacing;
    /**
     * Hit area of the last draw in view coordinates, starting empty so contains() is false until
     * text has been drawn.
     */
    private final RectF touchArea;
    private final Rect bounds;
    private View.OnClickListener clickListener;
    // 0: left, 2: right, otherwise centered
    private int gravity = 1;

    /**
     * True from an ACTION_DOWN inside touchArea, with a listener present, until the following UP
     * or CANCEL.
     */
    private boolean pressed;
    /**
     * Only attach reads this, so it must be set before the view attaches this style.
     */
    private boolean clickEnabled;

    public LyricText(String text) {
        this(text, null);
    }

    public LyricText(String text, View.OnClickListener clickListener) {
        this.text = text;
        this.clickListener = clickListener;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lines = new ArrayList<>();
        lineSpacing = paint.getFontSpacing();
        touchArea = new RectF();
        bounds = new Rect();
    }


    /**
     * Tries decreasing sizes, then draws the kept lines as a block centred vertically on the
     * bounds. With textSize 32 and minTextSize 12, sizeStep is 4 and the sizes tried are 32, 28,
     * 24, 20 and 16. minTextSize itself is never tried. If even 16 gives too many lines, the loop
     * ends at 16 and the lines past maxLines are dropped below.
     */
    private void drawLines(Canvas canvas) {
        List<String> lines = this.lines;
        float mTextSize = textSize;
        float minTextSize = this.minTextSize;
        int step = 5;
        float sizeStep = (mTextSize - minTextSize) / step;
        // Shrink the text step by step until it fits into maxLines
        for (int i = 0; i < step; i++) {
            mTextSize = this.textSize - i * sizeStep;
            paint.setTextSize(mTextSize);
            // lines is reused across draws, so it is emptied before each split.
            lines.clear();
            LyricLoader.splitLines(paint, text, bounds.width(), lines, true);
            if (maxLines <= 0 || lines.size() <= maxLines) {
                break;
            }
        }
        // step is reused here as the visible line count, capped at maxLines, and bounds both the
        // block height and the lines drawn.
        step = lines.size();
        if (maxLines > 0 && step > maxLines) {
            step = maxLines;
        }
        // Three lines at size 20 with spacing 10 give 20*3 + 2*10 = 80. With no lines the result
        // is minus lineSpacing, which leaves touchArea empty below.
        float totalHeight = mTextSize * step + (step - 1) * lineSpacing;
        float startY = bounds.centerY() - totalHeight / 2;
        float maxWidth = 0f;
        for (int i = 0; i < step; i++) {
            String line = lines.get(i);
            float lineWidth = paint.measureText(line);
            if (maxWidth < lineWidth) {
                maxWidth = lineWidth;
            }
            // Vertical centre of line i; getBaseline turns it into the y passed to drawText.
            float y = startY + mTextSize / 2 + i * (mTextSize + lineSpacing);
            float x;
            // Java matches cases by value, so a default placed between them still only catches
            // gravity values other than 0 and 2.
            switch (gravity) {
                case 0:
                    x = bounds.left;
                    break;
                default:
                    x = bounds.centerX() - lineWidth / 2;
                    break;
                case 2:
                    x = bounds.right - lineWidth - 0.5f;
                    break;
            }
            canvas.drawText(line, x, DensityUtil.getBaseline(paint, y), paint);
        }
        // The hit area spans the widest drawn line and the block height. It is grown by
        // lineSpacing above and below, aligned like the text and centred on the bounds.
        touchArea.set(0, 0, maxWidth, totalHeight);
        if (!touchArea.isEmpty()) {
            touchArea.inset(0, -lineSpacing);
            float x;
            switch (gravity) {
                case 0:
                    x = bounds.left;
                    break;
                default:
                    x = bounds.centerX() - touchArea.width() / 2;
                    break;
                case 2:
                    x = bounds.right - touchArea.width();
                    break;
            }
            touchArea.offsetTo(x, bounds.centerY() - touchArea.height() / 2);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = this.bounds;
        // Skipping zero or negative widths keeps splitLines from wrapping to no width.
        if (bounds != null && bounds.width() > 0) {
            drawLines(canvas);
        }
    }

    @Override
    public boolean onTouch(LyricView view, MotionEvent event) {
        // Returning false, here or on a DOWN outside the area, means the view does not deliver the
        // rest of that gesture to this style.
        if (TextUtils.isEmpty(text) || !view.isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = false;
                if (clickListener != null) {
                    pressed = touchArea.contains(event.getX(), event.getY());
                }
                if (!pressed) {
                    break;
                }
                // Consuming DOWN keeps the later UP or CANCEL coming here.
                view.postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A click fires only for a gesture that started inside touchArea; UP then falls
                // into the reset below.
                if (pressed && clickListener != null) {
                    clickListener.onClick(view);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // If nothing was pressed, the event is left unconsumed.
                if (!pressed) {
                    break;
                }
                pressed = false;
                view.postInvalidate();
                return true;
        }
        return false;
    }

    @Override
    public void updateScroll() {
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    @Override
    public void setAlignment(int gravity) {
    }

    @Override
    public void setHighlightColor(int color) {
    }

    @Override
    public void setNormalColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void setNormalTextSize(float size) {
        // Stores the start size for the shrink loop and applies it to the paint at once.
        paint.setTextSize(this.textSize = size);
    }

    @Override
    public void setHighlightTextSize(float size) {
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        // A negative value restores the paint's font spacing at its current text size.
        this.lineSpacing = lineSpacing >= 0 ? lineSpacing : paint.getFontSpacing();
    }

    @Override
    public void setTypeface(Typeface tf) {
    }

    @Override
    public void attach(LyricView view) {
        // Clears the text 8 seconds after attaching
        if (clickEnabled) {
            // After this runs, text is empty, so onTouch returns false for every later event.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    text = "";
                    view.invalidate();
                }
            }, 8000);
        }
    }

    @Override
    public void detach(LyricView view) {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    /**
     * The return type names lyrics.LyricText in full because this class has the same simple name.
     */
    @Override
    public lyrics.LyricText getLyricModel() {
        return null;
    }

    @Override
    public void setShowIndicator(boolean showIndicator) {
    }

    @Override
    public void setIndicatorColor(int indicatorColor) {
    }

    @Override
    public void setIndicatorTextSize(float iconSize) {
    }

    @Override
    public void setCurrentTime(long time) {
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
    }

    @Override
    public void setMaxLines(int maxLines) {
        // Takes effect on the next draw.
        this.maxLines = maxLines;
    }

    @Override
    public void setFadeWidths(float left, float right) {
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }
}
