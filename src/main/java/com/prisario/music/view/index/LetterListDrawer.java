/*
 * Draws a vertical column of index letters on a tinted rounded background and lets the user pick
 * one by touching or dragging. The picked letter is highlighted, reported through the callback and
 * shown in a centered popup. setBounds and setLetters both call updateLayout, which sizes the
 * content area and resets the scroll. When the column is taller than its area, scrollOffset shifts
 * the letters. It changes when a finger drags beyond an edge, which starts a repeating auto-scroll
 * animated by the OverScroller and advanced from the bar's computeScroll. setCurrentLetter also
 * shifts it so a letter set from outside stays in view.
 */
package com.prisario.music.view.index;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.OverScroller;

import app.ui.util.ColorUtils;
import util.DensityUtil;
import util.DrawableUtil;

import java.util.ArrayList;
import java.util.List;

import ui.widget.CenterToast;
import ui.widget.IndexLetter;

public class LetterListDrawer extends IndexBarRenderer<IndexLetter> {
    private boolean dragging;
    /**
     * Set to 1 while the finger is below the content, -1 while it is above, and 0 when no
     * auto-scroll is wanted.
     */
    private int scrollDirection = 0;
    // 手指拖到列表外时，每 200ms 继续向该方向滚动一格
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scrollDirection == 0) {
                return;
            }
            // A finger below the content (direction 1) gives a negative step, moving the letters
            // up to reveal later ones. At 1 px per dp one step is 16 px.
            int offset = -(letterHeight + letterSpacing) * scrollDirection;
            int currentScroll = (int) scrollOffset;
            int finalScroll;
            // While a previous step is still animating, the new target builds on that step's end,
            // so steps add up instead of restarting from a point partway through.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                finalScroll = scroller.getFinalY() + offset;
            } else {
                finalScroll = (int) (scrollOffset + offset);
            }
            // Example at 1 px per dp: 27 letters give contentHeight 27*12 + 26*4 + 6 = 434. With a
            // 300 px rect, maxScroll is 294 and minScroll is -134. When everything fits, minScroll
            // is not negative and nothing scrolls.
            int minScroll = maxScroll - (contentHeight - padding * 2);
            if (minScroll < 0) {
                int clampedCurrent = androidx.core.math.MathUtils.clamp(currentScroll, minScroll, 0);
                int clampedFinal = androidx.core.math.MathUtils.clamp(finalScroll, minScroll, 0);
                // Once current and target clamp to the same value, the end of the list has been
                // reached, no step starts and the runnable is not reposted, so auto-scroll stops.
                if (clampedCurrent != clampedFinal) {
                    scroller.startScroll(0, clampedCurrent, 0, clampedFinal - clampedCurrent, 200);
                    bar.invalidate();
                    bar.postDelayed(this, 200);
                }
            }
        }
    };
    private final List<IndexLetter> letters = new ArrayList<>(27);
    private final CenterToast letterPopup;
    private final int padding, letterHeight, letterSpacing;
    private final Rect textRect, contentRect;
    private final Paint textPaint;
    private final Drawable background;
    private ColorStateList textColors;
    private final OverScroller scroller;
    /**
     * Offset in pixels added to every letter's y. It is 0 when the first letter is at the top, and
     * a negative value moves the list up.
     */
    private float scrollOffset;
    /**
     * contentHeight is the full height of all letters plus both paddings. maxScroll is the visible
     * height of the content area minus both paddings.
     */
    private int contentHeight, maxScroll;
    private IndexLetter selectedLetter;

    public LetterListDrawer(RecyclerIndexBar bar) {
        super(bar);
        Context context = bar.getContext();
        // The popup needs an Activity; with any other context it is null and every use checks for
        // that.
        letterPopup = context instanceof Activity ? new CenterToast((Activity) context) : null;
        padding = DensityUtil.dp2px(context, 3);
        letterHeight = DensityUtil.dp2px(context, 12);
        letterSpacing = DensityUtil.dp2px(context, 4);
        textRect = new Rect();
        contentRect = new Rect();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(letterHeight);
        textPaint.setTextAlign(Paint.Align.CENTER);
        background = androidx.core.graphics.drawable.DrawableCompat.wrap(DrawableUtil.createRoundedDrawable(400, Color.WHITE));
        textColors = ColorStateList.valueOf(Color.WHITE);
        scroller = new OverScroller(context);
    }

    private void setAutoScrollDirection(int direction) {
        // Asking again for the running nonzero direction is ignored, so a drag that stays past an
        // edge does not restart the chain. Asking for 0 always removes any pending step.
        if (direction != 0 && direction == scrollDirection) {
            return;
        }
        bar.removeCallbacks(autoScrollRunnable);
        scrollDirection = direction;
        // The first step runs 150 ms after the finger leaves the column, and only when the letters
        // are taller than the visible area.
        if (scrollDirection != 0 && contentHeight > maxScroll) {
            bar.postDelayed(autoScrollRunnable, 150);
        }
    }

    private void updateLayout() {
        scrollOffset = 0;
        contentRect.setEmpty();
        // With no bounds or no letters, the content area stays empty, so nothing is drawn and DOWN
        // cannot start a drag.
        if (textRect.isEmpty() || letters.isEmpty()) {
            return;
        }
        int count = letters.size();
        contentHeight = count * letterHeight + (count - 1) * letterSpacing + padding * 2;
        if (contentHeight > textRect.height()) {
            contentRect.set(textRect);
            maxScroll = contentRect.height() - padding * 2;
        } else {
            contentRect.set(textRect);
            // Example at 1 px per dp: 5 letters give a content height of 5*12 + 4*4 + 6 = 82. In a
            // 300 px area the rect is inset by 109 at top and bottom, so it is 82 tall and
            // maxScroll is 76.
            contentRect.inset(0, (textRect.height() - contentHeight) / 2);
            maxScroll = contentRect.height() - padding * 2;
            contentRect.bottom += DensityUtil.dp2px(bar.getContext(), 1);
        }
    }

    private IndexLetter letterAt(float y) {
        // Removing the scroll offset turns the screen y into a position within the unscrolled
        // letter column.
        y -= scrollOffset;
        float top = contentRect.top + padding;
        int span = letterHeight + letterSpacing;
        for (IndexLetter letter : letters) {
            // Each slot spans one letter plus one gap, and both ends are included, so a y exactly
            // on a boundary matches the upper letter. A y above the first slot or past the last
            // one gives null.
            if (y >= top && y <= top + span) {
                return letter;
            }
            top += span;
        }
        return null;
    }

    @Override
    public void computeScroll() {
        // Each invalidate leads to another draw and another computeScroll, so the animation keeps
        // stepping until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            bar.invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        background.setBounds(contentRect);
        background.draw(canvas);
        int saveCount = canvas.save();
        // The clip leaves out the padding bands, so letters that have scrolled past the edges are
        // not drawn over the rounded ends.
        canvas.clipRect(contentRect.left, contentRect.top + padding, contentRect.right, contentRect.bottom - padding);
        float centerY = contentRect.top + padding + letterHeight / 2f + scrollOffset;
        float centerX = contentRect.centerX();
        for (IndexLetter letter : letters) {
            // The selected letter is drawn with the pressed color of the state list, and the
            // others with the normal color.
            int[] states = letter.equals(selectedLetter) ? ColorUtils.pressedStates : ColorUtils.normalStates;
            textPaint.setColor(textColors.getColorForState(states, Color.WHITE));
            float y = DensityUtil.textBaseline(textPaint, centerY);
            canvas.drawText(letter.text, centerX, y, textPaint);
            centerY += letterHeight + letterSpacing;
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // DOWN, UP, CANCEL and a MOVE back inside the column cancel auto-scroll. A MOVE beyond an
        // edge keeps a running auto-scroll and arms a new one only when the direction changes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAutoScrollDirection(0);
                float y = event.getY();
                // A drag starts only when the touch is between the top padding edge and the bottom
                // of the content area.
                dragging = y >= contentRect.top + padding && y <= contentRect.bottom;
                if (dragging) {
                    IndexLetter letter = letterAt(y);
                    if (letter != null) {
                        selectedLetter = letter;
                        bar.invalidate();
                        if (callback != null) {
                            callback.onSelected(letter);
                        }
                    }
                    if (letterPopup != null) {
                        // The popup is shown even when no letter lies under the finger, with empty
                        // text.
                        letterPopup.setMessage(letter != null ? letter.text : "");
                        letterPopup.show();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    y = event.getY();
                    if (y > contentRect.bottom) {
                        setAutoScrollDirection(1);
                    } else if (y < contentRect.top) {
                        setAutoScrollDirection(-1);
                    } else {
                        setAutoScrollDirection(0);
                        IndexLetter letter = letterAt(y);
                        // Selection, popup text and callback change only when the finger reaches a
                        // different letter, so moving within one slot reports nothing.
                        if (letter != null && !letter.equals(selectedLetter)) {
                            selectedLetter = letter;
                            bar.invalidate();
                            if (letterPopup != null) {
                                letterPopup.setMessage(letter.text);
                            }
                            if (callback != null) {
                                callback.onSelected(letter);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                setAutoScrollDirection(0);
                if (letterPopup != null) {
                    letterPopup.scheduleHide();
                }
                break;
        }
        return dragging;
    }

    @Override
    public void setAttached(boolean attached) {
        super.setAttached(attached);
        // Hides the popup when the bar leaves its window.
        if (!attached && letterPopup != null) {
            letterPopup.scheduleHide();
        }
    }

    public void setBounds(int left, int top, int right, int bottom) {
        textRect.set(left, top, right, bottom);
        updateLayout();
    }

    public void setColors(int background, int textColor, int pressedColor) {
        androidx.core.graphics.drawable.DrawableCompat.setTint(this.background, background);
        textColors = ColorUtils.createColorStateList(textColor, pressedColor);
    }

    /**
     * The given list is copied, and null leaves the column empty. The old selection is cleared
     * because it may not be in the new list.
     */
    public void setLetters(List<IndexLetter> letters) {
        this.selectedLetter = null;
        this.letters.clear();
        if (letters != null) {
            this.letters.addAll(letters);
        }
        updateLayout();
        bar.postInvalidate();
    }

    public void setCurrentLetter(IndexLetter letter) {
        setAutoScrollDirection(0);
        selectedLetter = letter;
        if (letter != null) {
            // A letter not in the list (indexOf returns -1) is treated as the first one.
            int index = Math.max(0, letters.indexOf(letter));
            float itemTop = contentRect.top + padding + scrollOffset + index * (letterHeight + letterSpacing);
            float minTop = contentRect.top + padding;
            float maxTop = contentRect.bottom - padding - letterHeight;
            // Scrolls just far enough to show the letter. Example: with top 0, padding 3, bottom
            // 300 and offset 0, index 20 has itemTop 3 + 320 = 323 against maxTop 285, so
            // scrollOffset becomes -38.
            if (itemTop < minTop) {
                scrollOffset += minTop - itemTop;
            } else if (itemTop > maxTop) {
                scrollOffset += maxTop - itemTop;
            }
        }
        bar.postInvalidate();
    }
}
