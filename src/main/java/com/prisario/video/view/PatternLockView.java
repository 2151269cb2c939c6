/*
 * Lays out nine cells in a square grid centred inside the padding and builds the pattern list from
 * touch events. A press clears the old pattern and starts a new one, moves add each cell whose hit
 * circle the finger enters, and release reports the result to the listener. The list drives
 * onDraw, which rings and colours the linked dots and strokes a path through them, trailing to the
 * finger while drawing. The last pattern stays on screen after release, red once showError is
 * called, until clearPattern or the next press.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;

/**
 * 3x3 pattern lock. The finger links cells (numbered 0..8 row by row) in the order it reaches
 * them; on release a pattern of four or more cells is reported as its cell numbers
 * (onTitleChanged, e.g. "0125"), a shorter one as its length (onIndexChanged).
 */
public class PatternLockView extends View {

    private static final int MIN_CELLS = 4;
    private static final int ERROR_COLOR = 0xFFFF3B30;

    private final List<Integer> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private NumberLockView.OnCompleteListener listener;
    /**
     * When false, onTouchEvent returns false for every event, so the view takes no gesture and
     * keeps its current pattern.
     */
    private boolean inputEnabled = true;
    private boolean error;
    /**
     * True from press to release; onDraw extends the line to the finger only while it is set.
     */
    private boolean drawing;
    private float fingerX, fingerY;
    private int defaultColor = 0xFF9E9E9E;
    private int selectedColor = 0xFF3F80FF;
    private int ringColor = 0xFF3F80FF;
    private int lineColor = 0xFF3F80FF;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(NumberLockView.OnCompleteListener listener) {
        this.listener = listener;
    }

    public void setInputEnabled(boolean enabled) {
        this.inputEnabled = enabled;
    }

    public void setDefaultColor(int color) {
        this.defaultColor = color;
        invalidate();
    }

    /**
     * The colours of a linked cell's dot and of the ring around it.
     */
    public void setStateColors(int selectedColor, int ringColor) {
        this.selectedColor = selectedColor;
        this.ringColor = ringColor;
        invalidate();
    }

    public void setLineColor(int color) {
        this.lineColor = color;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /**
     * Shows the pattern drawn as wrong until it is cleared.
     */
    public void showError() {
        error = true;
        invalidate();
    }

    private float cellSize() {
        // The grid is square and each cell is a third of the smaller inner side, so a wide view
        // leaves spare width on both sides.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float cellX(int cell) {
        float size = cellSize();
        // The column is cell % 3, and the spare inner width is split evenly to centre the grid.
        // Example: 300px by 300px with no padding gives size 100, so cell 4 sits at x = 100 * 1.5
        // = 150.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size * 3) / 2 + size * (cell % 3 + 0.5f);
    }

    private float cellY(int cell) {
        float size = cellSize();
        // The row is cell / 3, centred vertically the same way.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size * 3) / 2 + size * (cell / 3 + 0.5f);
    }

    /**
     * The cell whose inner circle (a third of the cell) holds the point, or -1.
     */
    private int cellAt(float x, float y) {
        // The hit radius equals the ring radius drawn in onDraw, so a cell links when the finger
        // enters its ring; cells are checked from 0 to 8 and the first hit wins.
        float hit = cellSize() / 3f;
        for (int cell = 0; cell < 9; cell++) {
            if (Math.hypot(x - cellX(cell), y - cellY(cell)) <= hit) {
                return cell;
            }
        }
        return -1;
    }

    private void link(int cell) {
        // Misses (-1) and cells already in the pattern are ignored, so each cell appears once.
        if (cell < 0 || pattern.contains(cell)) {
            return;
        }
        if (!pattern.isEmpty()) {
            // A cell jumped over in a straight line (e.g. 1 between 0 and 2) is linked first.
            int last = pattern.get(pattern.size() - 1);
            // The row sum and the column sum are both even only when a cell lies exactly halfway.
            // Example: 0 to 8 gives sums of 2 and 2, so the middle is 4, while 0 to 5 gives a row
            // sum of 1 and links nothing extra.
            int middleRow = (last / 3 + cell / 3), middleColumn = (last % 3 + cell % 3);
            if (middleRow % 2 == 0 && middleColumn % 2 == 0) {
                int middle = middleRow / 2 * 3 + middleColumn / 2;
                if (!pattern.contains(middle)) {
                    pattern.add(middle);
                }
            }
        }
        pattern.add(cell);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                drawing = true;
                // Keeps a scrolling parent from taking over the gesture once the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                link(cellAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_MOVE:
                link(cellAt(fingerX, fingerY));
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A release that touched no cell reports nothing.
                if (!pattern.isEmpty() && listener != null) {
                    if (pattern.size() < MIN_CELLS) {
                        listener.onIndexChanged(pattern.size());
                    } else {
                        StringBuilder text = new StringBuilder();
                        for (int cell : pattern) {
                            text.append(cell);
                        }
                        listener.onTitleChanged(text.toString());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                break;
            default:
                break;
        }
        // Every handled event redraws, so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = cellSize();
        paint.setStyle(Paint.Style.FILL);
        for (int cell = 0; cell < 9; cell++) {
            boolean linked = pattern.contains(cell);
            if (linked) {
                paint.setColor(error ? ERROR_COLOR : ringColor);
                // setColor resets the alpha, so the faint ring's alpha is applied after it; the
                // next setColor gives the dot its colour's own alpha again.
                paint.setAlpha(0x40);
                canvas.drawCircle(cellX(cell), cellY(cell), size / 3f, paint);
            }
            paint.setColor(linked ? (error ? ERROR_COLOR : selectedColor) : defaultColor);
            canvas.drawCircle(cellX(cell), cellY(cell), size / 10f, paint);
        }
        if (pattern.isEmpty()) {
            return;
        }
        // The path is rebuilt on every draw in pattern order.
        path.reset();
        for (int i = 0; i < pattern.size(); i++) {
            int cell = pattern.get(i);
            if (i == 0) {
                path.moveTo(cellX(cell), cellY(cell));
            } else {
                path.lineTo(cellX(cell), cellY(cell));
            }
        }
        if (drawing) {
            path.lineTo(fingerX, fingerY);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 3));
        paint.setColor(error ? ERROR_COLOR : lineColor);
        canvas.drawPath(path, paint);
    }
}
