/*
 * Draws a fixed, non-scrolling block of lyrics centred in the bounds. The block holds the line for
 * currentTime, shrunk in steps until it fits maxLines, followed by as many later lines as the
 * remaining rows allow. normalPaint paints the current line at highlightTextSize, and
 * highlightPaint paints the later lines at normalTextSize. For that reason setHighlightColor sets
 * normalPaint and setNormalColor sets highlightPaint. All layout happens inside draw, and the
 * touch, scroll, fade and indicator members do nothing.
 */
package app.lyric.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import lyrics.LyricLine;
import lyrics.LyricText;

public class StaticLyricStyle implements LyricStyle {
    private LyricView lyricView;
    private LyricText lyricModel;
    private Paint normalPaint;
    private Paint highlightPaint;
    private long currentTime;
    private final Rect bounds;
    /**
     * Lower limit used by the shrink steps: 12 until attach replaces it with 8 dp.
     */
    private float minTextSize;

    private int maxLines;
    private float normalTextSize;
    private float highlightTextSize;
    private float lineSpacing;
    private int alignment;
    /**
     * Rows from the following lines, cleared and refilled on each draw.
     */
    private final List<String> lines;

    /**
     * alignment is stored, but draw always centres, because both paints use Align.CENTER and x is
     * centerX.
     */
    public StaticLyricStyle(LyricText lyricModel) {
        this.currentTime = 25 * 1000;
        this.maxLines = 1;
        this.minTextSize = 12;
        this.alignment = 1;

        this.lyricModel = lyricModel;
        this.bounds = new Rect();
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.highlightPaint.setTextAlign(Paint.Align.CENTER);
        this.normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.normalPaint.setTextAlign(Paint.Align.CENTER);
        this.lineSpacing = highlightPaint.getFontSpacing();
        this.lines = new ArrayList<>();
    }

    /**
     * Shrinking goes on past the first size only when more than one row is allowed.
     */
    private boolean isMultiLine() {
        return maxLines > 1;
    }

    private void invalidateView() {
        if (lyricView != null) {
            lyricView.postInvalidate();
        }
    }

    @Override
    public void setHighlightColor(int color) {
        normalPaint.setColor(color);
    }

    @Override
    public void setMaxLines(int maxLines) {
        if (maxLines > 0) {
            this.maxLines = maxLines;
        }
    }

    @Override
    public void setCurrentTime(long currentTime) {
        if (this.currentTime != currentTime) {
            this.currentTime = currentTime;
            invalidateView();
        }
    }

    @Override
    public void setNormalColor(int color) {
        highlightPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        int viewWidth = bounds.width();
        if (lyricModel == null || lyricModel.getLineCount() == 0 || viewWidth <= 0) {
            return;
        }
        lyricModel.clearMeasureTag();
        int currentLineIndex = lyricModel.findLineIndex(currentTime);
        LyricLine currentLine = currentLineIndex != -1 ? lyricModel.getLine(currentLineIndex) : null;

        int maxCurrentLines = maxLines;
        float scaleTextSize = highlightTextSize;
        if (null != currentLine) {
            // Shrink the current line in five steps until it fits into maxLines
            float step = (highlightTextSize - minTextSize) / 5;
            for (int i = 0; i < 5; i++) {
                scaleTextSize = highlightTextSize - i * step;
                normalPaint.setTextSize(scaleTextSize);
                currentLine.wrapText(normalPaint, viewWidth, false);
                if (isMultiLine() && currentLine.getWrappedCount() > maxCurrentLines) {
                    continue;
                }
                break;
            }
        }

        lines.clear();
        // Following lines shrink by the same ratio: a current size of 30 out of 40 turns a normal
        // size of 32 into 24.
        float scale = scaleTextSize / highlightTextSize;
        highlightPaint.setTextSize(scale * normalTextSize);
        int currentLineCount = currentLine != null ? currentLine.getWrappedCount() : 0;
        // Rows of the current line beyond maxLines are not drawn.
        if (currentLineCount > maxLines) {
            currentLineCount = maxLines;
        }

        // The remaining lines are filled with the following lyrics
        int remainingLines = maxLines - currentLineCount;

        for (int index = currentLineIndex; remainingLines > 0; ) {
            if (++index >= lyricModel.getLineCount()) {
                break;
            }
            LyricLine nextLyric = lyricModel.getLine(index);
            nextLyric.wrapText(highlightPaint, viewWidth, false);
            boolean completed = false;
            for (String line : nextLyric.getWrappedLines()) {
                lines.add(line);
                --remainingLines;
                if (remainingLines <= 0) {
                    completed = true;
                    break;
                }
            }
            if (completed) {
                break;
            }
        }

        int extraLineCount = lines.size();
        float contentHeight;
        // The current rows have gaps between them, and each following row adds one gap before it.
        // Two rows of 40, one row of 30 and a spacing of 10 give 80 + 10 + 30 + 10 = 130.
        if (currentLineCount == 0) {
            contentHeight = normalTextSize * extraLineCount + lineSpacing * (extraLineCount - 1);
        } else {
            contentHeight = highlightTextSize * currentLineCount + lineSpacing * (currentLineCount - 1) +
                    normalTextSize * extraLineCount + lineSpacing * extraLineCount;
        }

        float y;
        float x;
        // The block is centred: with centerY 200 and a height of 130, drawing starts at 135.
        y = bounds.centerY() - contentHeight / 2;
        x = bounds.centerX();
        if (currentLineCount > 0) {
            List<String> currentLines = currentLine.getWrappedLines();
            for (int i = 0; i < currentLineCount; i++) {
                canvas.drawText(currentLines.get(i), x, DensityUtil.getTextBaseline(normalPaint, highlightTextSize / 2 + y + i * (highlightTextSize + lineSpacing)), normalPaint);
            }
        }
        // Moves past the current rows and the gap after them.
        y += highlightTextSize * currentLineCount + lineSpacing * currentLineCount;
        if (extraLineCount > 0) {
            for (int i = 0; i < extraLineCount; i++) {
                canvas.drawText(lines.get(i), x, DensityUtil.getTextBaseline(highlightPaint, normalTextSize / 2 + y + i * (normalTextSize + lineSpacing)), highlightPaint);
            }
        }
    }

    @Override
    public void setNormalTextSize(float normalTextSize) {
        this.normalTextSize = normalTextSize;
        highlightPaint.setTextSize(normalTextSize);
        invalidateView();
    }

    @Override
    public void setLineSpacing(float lineSpacing) {
        if (lineSpacing >= 0) {
            this.lineSpacing = lineSpacing;
        } else {
            this.lineSpacing = highlightPaint.getFontSpacing();
        }
    }

    @Override
    public void setFadeWidths(float left, float right) {
    }

    @Override
    public void setAutoScroll(boolean autoScroll) {
    }

    @Override
    public void setIndicatorTextSize(float indicatorTextSize) {
    }

    @Override
    public void setIndicatorColor(int indicatorColor) {
    }

    @Override
    public void setShowIndicator(boolean showIndicator) {
    }

    @Override
    public void setHighlightTextSize(float highlightTextSize) {
        this.highlightTextSize = highlightTextSize;
        normalPaint.setTextSize(highlightTextSize);
        invalidateView();
    }

    @Override
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    @Override
    public void attach(LyricView view) {
        lyricView = view;
        if (lyricView != null) {
            minTextSize = DensityUtil.dp2pxFloat(lyricView.getContext(), 8);
        }
    }

    @Override
    public void detach(LyricView view) {
        lyricView = null;
    }

    @Override
    public boolean onTouch(LyricView target, MotionEvent e) {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return lyricModel != null;
    }

    @Override
    public LyricText getLyricModel() {
        return lyricModel;
    }

    @Override
    public void updateScroll() {
    }

    @Override
    public void setTypeface(Typeface typeface) {
        normalPaint.setTypeface(typeface);
        highlightPaint.setTypeface(typeface);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }
}
