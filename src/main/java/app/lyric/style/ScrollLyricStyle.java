/*
 * Renders lyrics as a vertical column that scrolls inside a bounds rectangle, and lets the user
 * drag or fling through it. updateLayout finds the offset that brings the line for currentTime to
 * an anchor point, and the allowed offset range. draw translates the canvas by scrollY and paints
 * each wrapped row, using highlightPaint for the current line. onTouch feeds a GestureDetector
 * whose callbacks drive an OverScroller, and updateScroll copies the scroller position into
 * scrollY. attach must come before touches, because it creates the scroller and the detector.
 */
package app.lyric.style;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.OverScroller;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.model.lock.DragDismissLayout;
import com.prisario.music.model.lrc.view.LyricView;

import androidx.appcompat.content.res.AppCompatResources;
import lyrics.LyricLine;
import lyrics.LyricText;
import util.AppContext;
import util.DateFormatter;
import util.DensityUtil;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.math.MathUtils;

import java.util.List;

public class ScrollLyricStyle implements LyricStyle, GestureDetector.OnGestureListener {
    /**
     * Shared with the caller; measureLines writes each line's wrapping into it before any row is
     * counted or drawn.
     */
    protected final LyricText lyricModel;
    protected final Paint textPaint;
    protected final Paint highlightPaint;
    protected final Paint indicatorPaint;
    protected final Rect bounds;
    protected LyricView lyricView;
    protected OverScroller scroller;
    protected GestureDetector gestureDetector;
    protected long currentTime;
    /**
     * Cached width reserved for the time indicator, or -1 when it must be measured again;
     * setIndicatorTextSize and setAlignment reset it.
     */
    protected int indicatorWidth;
    /**
     * Index of the current line at the last updateLayout, or -1 when there is none; it is one of
     * the values that decide whether the layout changed.
     */
    protected int lastLine;
    protected float lineSpacing;
    protected int alignment;

    /**
     * Vertical canvas translation in pixels, where a larger value moves the content down;
     * updateLayout, animateScrollBy and auto scroll keep it within minOffset and maxOffset.
     */
    protected float scrollY;
    /**
     * Total height of all wrapped rows from the last updateLayout; it is kept so the next layout
     * can rescale scrollY in proportion.
     */
    protected float contentHeight;

    /**
     * Sum of scroll distances before a drag starts; onDown resets it for every new gesture.
     */
    protected float accumulatedScroll;
    /**
     * Stays 0 until the first onScroll reads the system touch slop, so reading it needs an
     * attached view.
     */
    protected float touchSlop;
    protected float minOffset, maxOffset;
    /**
     * Set by startDrag and cleared by resumeRunnable or an icon tap; while set, setCurrentTime
     * does no layout and draw shows the indicator.
     */
    protected boolean dragging;
    protected DragDismissLayout dragLayout;
    /**
     * Set after the first ancestor search, so that search runs once even when no DragDismissLayout
     * is found.
     */
    protected boolean dragLayoutResolved;
    protected boolean iconPressed;
    protected Drawable playIcon;
    protected boolean showIndicator;
    protected boolean autoScroll;
    /**
     * Used as gradient stop positions between 0 and 1 along a vertical gradient; a value of zero
     * or less turns off that side's fade.
     */
    private float fadeLeft;
    private float fadeRight;

    /**
     * Time starts at 25000 ms and alignment at 1, which setAlignment and draw treat as centered;
     * lineSpacing starts from textPaint's font spacing at its default size.
     */
    public ScrollLyricStyle(LyricText lyricModel) {
        this.currentTime = 25 * 1000;
        this.indicatorWidth = -1;
        this.lastLine = -1;
        this.alignment = 1;

        this.lyricModel = lyricModel;
        this.bounds = new Rect();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.indicatorPaint.setStrokeWidth(1.0f);
        this.lineSpacing = textPaint.getFontSpacing();
    }

    /**
     * Returns 0 whenever the indicator is hidden, so the full width is used for wrapping. Space is
     * reserved only for centered text: twice the width of the formatted zero time plus 27 dp.
     * Without an Application it returns 0 and caches nothing, so the width is measured on a later
     * call.
     */
    protected int getIndicatorWidth() {
        if (!showIndicator) {
            return 0;
        }
        if (indicatorWidth == -1) {
            if (alignment != 1) {
                indicatorWidth = 0;
            } else {
                Application app = AppContext.getInstance().getApplication();
                if (app == null) {
                    return 0;
                }
                indicatorWidth = (int) (indicatorPaint.measureText(DateFormatter.formatTime(0)) * 2 + DensityUtil.dp2px(app, 27));
            }
        }
        return indicatorWidth;
    }

    /**
     * Grows the icon bounds by 32 px on each side with strict comparisons. For bounds left 100 and
     * right 124, x hits from 69 to 155.
     */
    protected boolean isIconHit(int x, int y) {
        if (playIcon == null) {
            return false;
        }
        Rect bounds = playIcon.getBounds();
        return x > bounds.left - 32 && x < bounds.right + 32
                && y > bounds.top - 32 && y < bounds.bottom + 32;
    }

    protected void invalidateView() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }

    /**
     * Needs an attached view. The parent stops intercepting, so later moves reach this style, and
     * pending resume and auto-scroll posts are cancelled so they cannot undo the drag.
     */
    protected void startDrag() {
        dragging = true;
        lyricView.getParent().requestDisallowInterceptTouchEvent(true);
        lyricView.removeCallbacks(resumeRunnable);
        lyricView.removeCallbacks(autoScrollRunnable);
    }

    /**
     * When an animation is running, the fling starts from its final Y, so quick flings chain
     * instead of restarting from a midpoint; the result is bounded by the offset range, cast to
     * int.
     */
    protected void flingScroll(int yVelocity) {
        if (scroller == null || yVelocity == 0) {
            return;
        }
        int scrollY;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollY = scroller.getFinalY();
        } else {
            scrollY = (int) this.scrollY;
        }
        scroller.fling(0, scrollY, 0, yVelocity, 0, 0, (int) minOffset, (int) maxOffset);
        invalidateView();
    }

    /**
     * Example: with scrollY 100, dy 30 and a range of -500 to 300, the target is 70, so
     * startScroll moves by -30.
     */
    protected void animateScrollBy(int dy) {
        if (scroller == null || dy == 0) {
            return;
        }
        int scrollY;
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollY = scroller.getFinalY();
        } else {
            scrollY = (int) this.scrollY;
        }
        // distanceY is positive when the finger moves up, while scrollY is a canvas translation,
        // so the offset moves by -dy. The target goes through MathUtils.clamp with the scroll range.
        int animateY = (int) MathUtils.clamp(scrollY - dy, minOffset, maxOffset);
        scroller.startScroll(0, scrollY, 0, animateY - scrollY);
        invalidateView();
    }

    /**
     * The target is not clamped. From setCurrentTime, this.scrollY already holds the new offset,
     * so an idle scroller gets a zero distance. A running animation instead restarts from its
     * final Y toward y.
     */
    protected void scrollToOffset(int y) {
        if (scroller == null) {
            return;
        }
        int scrollY;
        if (!scroller.isFinished()) {
            scrollY = scroller.getFinalY();
            scroller.abortAnimation();
        } else {
            scrollY = (int) this.scrollY;
        }
        scroller.startScroll(0, scrollY, 0, y - scrollY);
        invalidateView();
    }

    @Override
    public void setHighlightColor(int color) {
        highlightPaint.setColor(color);
    }

    @Override
    public void setMaxLines(int maxLines) {
    }

    @Override
    public void setCurrentTime(long currentTime) {
        if (this.currentTime != currentTime) {
            this.currentTime = currentTime;
            if (!dragging && lyricModel.getMode() == 0) {
                boolean changed = updateLayout(false);
                if (changed) {
                    scrollToOffset((int) scrollY);
                }
            }
        }
    }

    @Override
    public void setNormalColor(int color) {
        // In mode 5 a color with alpha under 179 goes through ColorUtils.setAlphaComponent with alpha + 51, capped at
        // 255. Alpha 128 becomes 179.
        if (lyricModel.getMode() == 5) {
            int alpha = Color.alpha(color);
            if (alpha < 179) {
                color = ColorUtils.setAlphaComponent(color, Math.min(alpha + 51, 255));
            }
        }
        textPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        if (lyricModel.getLineCount() == 0 || bounds.width() <= 0) {
            return;
        }
        // Content-space top of the row being placed; it grows row by row from 0.
        float yTop = 0;
        if (lyricModel.getMode() != 5) {
            // The gradient coordinates subtract scrollY because the shader is used after the
            // canvas is translated, which keeps the fade fixed to the bounds.
            LinearGradient gradient = createFadeGradient(bounds.centerX(), bounds.top - scrollY,
                    bounds.centerX(), bounds.bottom - scrollY, textPaint.getColor());
            if (gradient != null) {
                textPaint.setShader(gradient);
            }
        }

        // The wrap width leaves room for the indicator, matching the measurement done in
        // updateLayout.
        lyricModel.measureLines(highlightPaint, bounds.width() - getIndicatorWidth(), true);

        int currentLine = lyricModel.findLineIndex(currentTime);
        canvas.save();
        canvas.translate(0, scrollY);

        float x;
        if (alignment == 0) {
            x = bounds.left;
        } else if (alignment == 2) {
            x = bounds.right;
        } else {
            x = bounds.centerX();
        }
        for (int i = 0; i < lyricModel.getLineCount(); i++) {
            Paint paint = currentLine == i ? highlightPaint : textPaint;
            LyricLine line = lyricModel.getLine(i);
            List<String> wrappedLines = line.getWrappedLines();
            float textSize = paint.getTextSize();
            for (int j = 0; j < line.getWrappedCount(); j++) {
                // The row's screen top is scrollY + yTop, and a row is drawn only when that top
                // lies between bounds.top - textSize and bounds.bottom - textSize. With a text
                // size of 40 and bounds 0 to 800, that is -40 to 760.
                if (this.scrollY + yTop >= bounds.top - textSize
                        && this.scrollY + yTop <= bounds.bottom - textSize) {
                    // The baseline is centred on the middle of the row, half a text size below its
                    // top.
                    canvas.drawText(wrappedLines.get(j), x, DensityUtil.getTextBaseline(paint, textSize / 2 + yTop), paint);
                }
                // Each row advances by its own paint's size plus lineSpacing, so rows of the
                // highlighted line take more room when its size is larger.
                yTop += lineSpacing + textSize;
            }
        }
        canvas.restore();

        // The time of the centre line goes at the left and the play icon at the right, both
        // centred vertically, with a rule between them and a 24 px gap on each side.
        if (showIndicator && dragging && !lyricModel.isActive()) {
            String time = DateFormatter.formatTime(getCenterTime());

            float timeWidth = indicatorPaint.measureText(time);

            float startX = bounds.left;

            indicatorPaint.setAlpha(255);
            canvas.drawText(time, startX, DensityUtil.getTextBaseline(indicatorPaint, bounds.centerY()), indicatorPaint);

            int endX = bounds.right;
            if (playIcon != null) {
                Rect iconRect = playIcon.getBounds();
                // The icon bounds are moved in place, so isIconHit tests the spot where the icon
                // was last drawn.
                iconRect.offsetTo(endX - iconRect.width(), bounds.centerY() - iconRect.height() / 2);
                playIcon.setBounds(iconRect);
                playIcon.draw(canvas);
                endX = iconRect.left;
            }

            float startMargin = startX + timeWidth + 24;
            float endMargin = endX - 24;
            canvas.drawLine(startMargin, bounds.centerY(), endMargin, bounds.centerY(), indicatorPaint);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        scroller.abortAnimation();
        if (dragging && isIconHit((int) e.getX(), (int) e.getY())) {
            iconPressed = true;
        } else {
            iconPressed = false;
        }
        accumulatedScroll = 0;
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        startDrag();
        flingScroll((int) velocityY);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!dragging) {
            if (touchSlop == 0) {
                touchSlop = ViewConfiguration.get(lyricView.getContext()).getScaledTouchSlop();
            }
            // Distances accumulate in either direction. The first move that brings the sum's size
            // to the slop starts the drag and scrolls by the whole sum: 3 and 4 px followed by a
            // 10 px move scroll 17 px.
            accumulatedScroll += distanceY;
            if (Math.abs(accumulatedScroll) < touchSlop) {
                return true;
            }
            distanceY = accumulatedScroll;
            accumulatedScroll = 0;
        }
        startDrag();
        animateScrollBy((int) distanceY);
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (iconPressed) {
            int time = (int) getCenterTime();
            currentTime = time;
            lyricView.removeCallbacks(resumeRunnable);
            this.dragging = false;
            lyricView.getParent().requestDisallowInterceptTouchEvent(false);
            invalidateView();
            AudioController.getInstance().seek(time, true);
        } else if (lyricView != null) {
            lyricView.performClick();
        }
        return true;
    }

    @Override
    public void setTypeface(Typeface typeface) {
        highlightPaint.setTypeface(typeface);
        textPaint.setTypeface(typeface);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
        updateLayout(true);
    }

    @Override
    public void setNormalTextSize(float normalTextSize) {
        textPaint.setTextSize(normalTextSize);
        updateLayout(true);
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        if (lineSpacing >= 0) {
            this.lineSpacing = lineSpacing;
        } else {
            this.lineSpacing = textPaint.getFontSpacing();
        }
    }

    @Override
    public void setFadeWidths(float left, float right) {
        this.fadeLeft = left;
        this.fadeRight = right;
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (lyricView != null) {
            lyricView.removeCallbacks(autoScrollRunnable);
            if (this.autoScroll) {
                lyricView.post(autoScrollRunnable);
            }
        }
    }

    @Override
    public void setIndicatorTextSize(float indicatorTextSize) {
        indicatorWidth = -1;
        indicatorPaint.setTextSize(indicatorTextSize);
    }

    @Override
    public void setIndicatorColor(int indicatorColor) {
        indicatorPaint.setColor(indicatorColor);
        if (playIcon != null) {
            DrawableCompat.setTint(playIcon, indicatorColor);
        }
    }

    @Override
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    @Override
    public void setHighlightTextSize(float highlightTextSize) {
        highlightPaint.setTextSize(highlightTextSize);
        updateLayout(true);
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
        Paint.Align align;
        if (alignment == 0) {
            align = Paint.Align.LEFT;
        } else if (alignment == 2) {
            align = Paint.Align.RIGHT;
        } else {
            align = Paint.Align.CENTER;
        }
        textPaint.setTextAlign(align);
        highlightPaint.setTextAlign(align);
        indicatorWidth = -1;
    }

    /** Returns the start time of the lyric line that lies under the vertical center of the bounds. */
    protected long getCenterTime() {
        int currentLine = lyricModel.findLineIndex(currentTime);
        float centerY = bounds.centerY();
        float yTop = this.scrollY;
        for (int i = 0; i < lyricModel.getLineCount(); i++) {
            LyricLine line = lyricModel.getLine(i);
            if (i == lyricModel.getLineCount() - 1) {
                return line.getBeginTime();
            }
            Paint paint = currentLine == i ? highlightPaint : textPaint;
            float textSize = paint.getTextSize();
            float yBottom = (textSize + lineSpacing) * line.getWrappedCount() + yTop;
            if (centerY >= yTop && centerY < yBottom) {
                return line.getBeginTime();
            }
            yTop = yBottom;
        }
        return 0;
    }

    @Override
    public void attach(LyricView view) {
        lyricView = view;
        if (scroller == null) {
            scroller = new OverScroller(view.getContext());
        }
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(view.getContext(), this);
        }
        if (playIcon == null) {
            playIcon = AppCompatResources.getDrawable(view.getContext(), R.drawable.vector_lyric_play);
            int size = DensityUtil.dp2px(view.getContext(), 24);
            playIcon.setBounds(0, 0, size, size);
            DrawableCompat.setTint(playIcon, indicatorPaint.getColor());
        }
        if (autoScroll) {
            lyricView.removeCallbacks(autoScrollRunnable);
            lyricView.post(autoScrollRunnable);
        }
    }

    @Override
    public void detach(LyricView view) {
        if (autoScroll) {
            lyricView.removeCallbacks(autoScrollRunnable);
        }
        lyricView = null;
    }

    @Override
    public boolean onTouch(LyricView target, MotionEvent e) {
        if (!showIndicator || !target.isEnabled()) {
            resumeAutoScroll();
            if (autoScroll) {
                lyricView.removeCallbacks(autoScrollRunnable);
                lyricView.post(autoScrollRunnable);
            }
            return false;
        }

        // Auto scroll pauses for the length of the gesture.
        if (autoScroll) {
            lyricView.removeCallbacks(autoScrollRunnable);
        }
        if (!dragLayoutResolved) {
            dragLayout = (DragDismissLayout) findParentOfType(target, DragDismissLayout.class);
            dragLayoutResolved = true;
        }

        // A DragDismissLayout ancestor is kept from intercepting between down and up or cancel, so
        // vertical drags scroll the lyrics.
        if (dragLayout != null) {
            int action = e.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                dragLayout.setDisallowInterceptTouchEvent(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragLayout.setDisallowInterceptTouchEvent(false);
            }
        }
        boolean consumed = gestureDetector.onTouchEvent(e);
        // On release, a drag ends 3000 ms later through resumeRunnable. Without a drag, it runs at
        // once, which restarts auto scroll.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                lyricView.postDelayed(resumeRunnable, 3000);
            } else {
                resumeRunnable.run();
            }
        }
        return consumed;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public LyricText getLyricModel() {
        return lyricModel;
    }

    @Override
    public void updateScroll() {
        if (scroller.computeScrollOffset()) {
            this.scrollY = scroller.getCurrY();
            invalidateView();
        }
    }

    /**
     * Recomputes the scroll offset, scroll range and content height.
     * When resumeScroll is set, the previous relative scroll position is kept.
     * Returns whether anything changed.
     */
    protected boolean updateLayout(boolean resumeScroll) {
        int lineCount = lyricModel.getLineCount();
        int currentLine = -1;
        float contentHeight = 0;
        float scrollY = 0;
        // With no lines or no width, the offset and height are set to 0 and the current line to
        // -1.
        if (lineCount != 0 && bounds.width() > 0) {
            lyricModel.measureLines(highlightPaint, bounds.width() - getIndicatorWidth(), true);
            float hLineHeight = highlightPaint.getTextSize();
            float lineHeight = textPaint.getTextSize();

            currentLine = lyricModel.findLineIndex(currentTime);
            float targetScrollY = 0;
            float lineHeightWithSpacing;
            // Anchor for the current line's top. In mode 5 it is 1.5 spacings plus one normal row.
            // Otherwise the current line's block is centred: with centerY 400 and two highlighted
            // rows of 40 with spacing 10, the block is 90 high and the anchor is 355.
            if (lyricModel.getMode() == 5) {
                lineHeightWithSpacing = 1.5f * lineSpacing + lineHeight;
            } else {
                lineHeightWithSpacing = bounds.centerY();
                if (currentLine >= 0) {
                    LyricLine currentLyric = lyricModel.getLine(currentLine);
                    int wrappedCount = currentLyric.getWrappedCount();
                    if (wrappedCount > 0) {
                        lineHeightWithSpacing -= (wrappedCount * hLineHeight + (wrappedCount - 1) * lineSpacing) / 2;
                    }
                }
            }
            // Preceding lines are summed at the normal size, so the current line's top lands on
            // the anchor. Three one-row lines of 30 plus 10 give 120, so an anchor of 355 gives
            // 235.
            for (int i = 0; i < currentLine; i++) {
                targetScrollY += (lineHeight + lineSpacing) * lyricModel.getLine(i).getWrappedCount();
            }
            targetScrollY = lineHeightWithSpacing - targetScrollY;

            for (int i = 0; i < lyricModel.getLineCount(); i++) {
                contentHeight += (currentLine == i ? hLineHeight + lineSpacing : lineHeight + lineSpacing) * lyricModel.getLine(i).getWrappedCount();
            }

            // This keeps the distance from the anchor in proportion to the content height. With
            // anchor 355, an old scrollY of 155, an old height of 1000 and a new height of 1500,
            // the target becomes 55. It is skipped when the old scrollY is exactly 0 or either
            // height is 0.
            if (resumeScroll && this.scrollY != 0 && this.contentHeight > 0 && contentHeight > 0) {
                targetScrollY = lineHeightWithSpacing - (lineHeightWithSpacing - this.scrollY) / this.contentHeight * contentHeight;
            }

            // In mode 5 the content may move from its bottom one anchor distance above
            // bounds.bottom to its top at the anchor. Otherwise it may move until its bottom or
            // its top reaches the vertical centre.
            if (lyricModel.getMode() == 5) {
                minOffset = bounds.bottom - lineHeightWithSpacing - contentHeight;
                maxOffset = lineHeightWithSpacing;
            } else {
                minOffset = (int) (bounds.centerY() - contentHeight);
                maxOffset = bounds.centerY();
            }
            scrollY = MathUtils.clamp(targetScrollY, minOffset, maxOffset);
        }
        // The result is false only when the line, the offset and the height all match the stored
        // values.
        if (lastLine == currentLine && scrollY == this.scrollY && contentHeight == this.contentHeight) {
            return false;
        }
        lastLine = currentLine;
        this.scrollY = scrollY;
        this.contentHeight = contentHeight;
        return true;
    }

    /**
     * Ends the drag, redraws so the indicator disappears, and restarts auto scroll when it is
     * enabled and the view is attached.
     */
    protected final Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            dragging = false;
            invalidateView();
            if (lyricView != null && autoScroll) {
                lyricView.removeCallbacks(autoScrollRunnable);
                lyricView.post(autoScrollRunnable);
            }
        }
    };

    /**
     * Ends a drag at once and cancels the delayed resume; lyricView must be attached whenever
     * dragging is set.
     */
    protected void resumeAutoScroll() {
        if (dragging) {
            lyricView.removeCallbacks(resumeRunnable);
            resumeRunnable.run();
        }
    }

    /** Moves the lyrics up by one pixel every 30 ms while auto scrolling in scroll mode. */
    protected final Runnable autoScrollRunnable = new Runnable() {
        protected long step;

        @Override
        public void run() {
            // Without a repost, the loop stops when the style is detached, auto scroll is off, or
            // the mode is not 5.
            if (lyricView == null || !autoScroll || lyricModel.getMode() != 5) {
                return;
            }
            // The running animation is aborted so updateScroll cannot overwrite the one-pixel
            // step.
            if (scroller != null && !scroller.isFinished()) {
                scroller.abortAnimation();
            }
            // At minOffset the content stops moving, but the loop keeps reposting every 30 ms.
            scrollY = MathUtils.clamp(scrollY - 1, minOffset, maxOffset);
            invalidateView();
            if (step == 0) {
                step = (long) (1000f / textPaint.getTextSize());
            }
            lyricView.postDelayed(this, 30);
        }
    };

    /**
     * Only an exact class match counts; a subclass of the requested type is not returned. A parent
     * that returns itself ends the search.
     */
    protected ViewGroup findParentOfType(View view, Class<? extends ViewGroup> type) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent.getClass() == type) {
                return (ViewGroup) parent;
            }
            ViewParent newParent = parent.getParent();
            if (parent == newParent) {
                return null;
            }
            parent = newParent;
        }
        return null;
    }

    /**
     * Returns null when both fade values are zero or less, and draw then leaves the shader alone.
     * The fade color is textPaint's color with alpha 0. With 0.1 and 0.9 over a height of 800, the
     * top edge is transparent, rows are opaque from 80 to 720, and the bottom edge is transparent
     * again.
     */
    protected LinearGradient createFadeGradient(float x0, float y0, float x1, float y1, int originColor) {
        if (this.fadeLeft <= 0 && this.fadeRight <= 0) {
            return null;
        }
        int startColor = ColorUtils.setAlphaComponent(textPaint.getColor(), 0);
        int[] colors;
        float[] stops;
        if (this.fadeLeft > 0 && this.fadeRight > 0) {
            colors = new int[]{startColor, originColor, originColor, startColor};
            stops = new float[]{0, fadeLeft, fadeRight, 1};
        } else {
            colors = new int[3];
            if (this.fadeLeft > 0) {
                colors[0] = startColor;
                colors[1] = originColor;
                colors[2] = originColor;
                stops = new float[]{0, fadeLeft, 1};
            } else {
                colors[0] = originColor;
                colors[1] = originColor;
                colors[2] = startColor;
                stops = new float[]{0, fadeRight, 1};
            }
        }
        return new LinearGradient(x0, y0, x1, y1, colors, stops, Shader.TileMode.CLAMP);
    }
}
