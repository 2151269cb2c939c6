/*
 * Maps between milliseconds, sound-file frames and pixels so a waveform can be cut and scrolled. A
 * time maps to x through a waveform 2^zoom view-widths wide, minus the scroll offset, and xToTime
 * maps back. The clip ends, cursor and offset are shared state that the setters, zoom, onDraw and
 * onTouchEvent all read and change. The listener hears of handle drags and taps from onTouchEvent,
 * and of setClipLeft changes only when notify is set.
 */
package com.prisario.music.model.soundclip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import editor.SoundFile;
import util.DensityUtil;

/**
 * The audio editor's waveform: the gains of a SoundFile, with the clip between a left and a right
 * handle and the play cursor. Dragging a handle moves that end of the clip, dragging elsewhere
 * scrolls a zoomed waveform, and a tap puts the cursor there. Times are in milliseconds.
 */
public class SoundWaveView extends View {

    public interface OnClipChangedListener {
        /** The cursor was put at cursorTime by a tap. */
        void onProgressChanged(int cursorTime);

        void updateStartTime(int time);

        void updateEndTime(int time);
    }

    private static final int MIN_RANGE_TIME = 1000;
    private static final int MAX_ZOOM = 4;

    private SoundFile soundFile;
    /**
     * All three are times in ms. The clip setters keep clipLeft at least MIN_RANGE_TIME before
     * clipRight, unless the file is too short for that.
     */
    private int clipLeft, clipRight, progress;
    /** The waveform is 2^zoom times the view's width. */
    private int zoom;
    /**
     * Pixels of the waveform scrolled off the left edge, kept by clampOffset between 0 and
     * waveWidth minus the view width.
     */
    private float offset;
    /**
     * When on, setProgress scrolls to the cursor; scrolling by hand turns it off.
     */
    private boolean seek;
    private OnClipChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int handleSlop;
    private int dragging;
    private float lastX, downX;

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleSlop = DensityUtil.dpToPx(context, 16);
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        zoom = 0;
        offset = 0;
        clipLeft = 0;
        clipRight = getDuration();
        progress = 0;
        invalidate();
    }

    public SoundFile getSoundFile() {
        return soundFile;
    }

    /**
     * Takes over the file, zoom, scroll, clip and cursor of the view this one replaces.
     */
    public void setEditorState(SoundWaveView old) {
        soundFile = old.soundFile;
        clipLeft = old.clipLeft;
        clipRight = old.clipRight;
        progress = old.progress;
        zoom = old.zoom;
        offset = old.offset;
        seek = old.seek;
        setEnabled(old.isEnabled());
        invalidate();
    }

    public void setOnClipChangedListener(OnClipChangedListener listener) {
        this.listener = listener;
    }

    public int getDuration() {
        if (soundFile == null || soundFile.getSampleRate() == 0) {
            return 0;
        }
        // Widened to long so frames times samples times 1000 cannot overflow. For example, 10000
        // frames of 1024 samples at 44100 Hz give 232199 ms.
        return (int) ((long) soundFile.getNumFrames() * soundFile.getSamplesPerFrame() * 1000L / soundFile.getSampleRate());
    }

    public long getMinRangeTime() {
        return MIN_RANGE_TIME;
    }

    public int getClipLeftMilliseconds() {
        return clipLeft;
    }

    public int getClipRightMilliseconds() {
        return clipRight;
    }

    public int getClipDuration() {
        return clipRight - clipLeft;
    }

    private int timeToFrame(int time) {
        int duration = getDuration();
        // Scales linearly, so half the duration gives half the frames; a zero duration yields
        // frame 0.
        return duration == 0 ? 0 : (int) ((long) time * soundFile.getNumFrames() / duration);
    }

    public int getStartFrame() {
        return timeToFrame(clipLeft);
    }

    public int getEndFrame() {
        return timeToFrame(clipRight);
    }

    /**
     * Moves the start of the clip, kept at least the minimum range before its end; notify tells
     * the listener the new start.
     */
    public void setClipLeft(int time, boolean notify) {
        // With clipRight 5000, a request of 4500 becomes 4000. If clipRight is under 1000, the
        // lower bound of 0 wins and the gap shrinks.
        clipLeft = Math.max(0, Math.min(time, clipRight - MIN_RANGE_TIME));
        invalidate();
        if (notify && listener != null) {
            listener.updateStartTime(clipLeft);
        }
    }

    /**
     * Moves the end of the clip, kept at least the minimum range after its start.
     */
    public void setClipRight(int time) {
        // The duration cap applies last, so on a file shorter than clipLeft plus 1000 the end
        // lands on the duration. This never notifies; onTouchEvent reports the end itself.
        clipRight = Math.min(getDuration(), Math.max(time, clipLeft + MIN_RANGE_TIME));
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        if (seek) {
            scrollToTime(progress);
        }
        invalidate();
    }

    /**
     * While on, the waveform scrolls to keep the play cursor in sight.
     */
    public void setSeek(boolean seek) {
        this.seek = seek;
    }

    public boolean canZoomIn() {
        return soundFile != null && zoom < MAX_ZOOM;
    }

    public boolean canZoomOut() {
        return soundFile != null && zoom > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            zoom++;
            // Keeps the time under the view's centre fixed. That point is offset + w/2 and doubles
            // to 2·offset + w, so at width 1000 an offset of 0 becomes 500.
            offset = offset * 2 + getWidth() / 2f;
            clampOffset();
            invalidate();
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            zoom--;
            // Reverses zoomIn, so offset 500 at width 1000 returns to 0.
            offset = (offset - getWidth() / 2f) / 2;
            clampOffset();
            invalidate();
        }
    }

    private float waveWidth() {
        return getWidth() * (float) (1 << zoom);
    }

    private void clampOffset() {
        offset = Math.max(0, Math.min(waveWidth() - getWidth(), offset));
    }

    private float timeToX(int time) {
        int duration = getDuration();
        return duration == 0 ? 0 : time * waveWidth() / duration - offset;
    }

    private int xToTime(float x) {
        // Clamped to 0..duration, so drags past either edge stick at the file's start or end.
        return Math.max(0, Math.min(getDuration(), (int) ((x + offset) / waveWidth() * getDuration())));
    }

    private void scrollToTime(int time) {
        float x = timeToX(time);
        // Scrolls only when the cursor is off screen, then centres it, clamped at the ends.
        if (x < 0 || x > getWidth()) {
            offset += x - getWidth() / 2f;
            clampOffset();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (soundFile == null || soundFile.getNumFrames() == 0) {
            return;
        }
        int[] gains = soundFile.getFrameGains();
        // Starts at 1 so all-zero gains do not divide by zero. Bars scale to the loudest frame and
        // reach 90% of half the height.
        int max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        float centerY = getHeight() / 2f;
        float left = timeToX(clipLeft), right = timeToX(clipRight);
        for (int x = 0; x < getWidth(); x++) {
            // One bar per pixel column, taken from the frame under that column; columns past the
            // waveform's end are skipped.
            int frame = (int) ((x + offset) / waveWidth() * gains.length);
            if (frame < 0 || frame >= gains.length) {
                continue;
            }
            float half = gains[frame] / (float) max * centerY * 0.9f;
            paint.setColor(x >= left && x <= right ? 0xFF3F80FF : 0xFF808080);
            canvas.drawLine(x, centerY - half, x, centerY + half, paint);
        }
        paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2));
        paint.setColor(0xFFFFFFFF);
        canvas.drawLine(left, 0, left, getHeight(), paint);
        canvas.drawLine(right, 0, right, getHeight(), paint);
        float cursor = timeToX(progress);
        paint.setColor(0xFFFFC107);
        canvas.drawLine(cursor, 0, cursor, getHeight(), paint);
        // Resets to a hairline so the next frame's bars are not drawn 2 dp wide.
        paint.setStrokeWidth(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || soundFile == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            // When both handles lie within 16 dp of the touch, the start handle wins because it is
            // tested first.
            case MotionEvent.ACTION_DOWN:
                // 1 drags the start, 2 the end, 0 scrolls or taps.
                dragging = Math.abs(x - timeToX(clipLeft)) <= handleSlop ? 1
                        : Math.abs(x - timeToX(clipRight)) <= handleSlop ? 2 : 0;
                lastX = downX = x;
                // Stops a scrolling parent from taking the gesture while a handle is dragged or
                // the waveform is scrolled.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setClipLeft(xToTime(x), true);
                } else if (dragging == 2) {
                    setClipRight(xToTime(x));
                    if (listener != null) {
                        listener.updateEndTime(clipRight);
                    }
                } else {
                    // Turns off following so playback does not pull the view back. A finger moving
                    // right lowers the offset and shows earlier audio.
                    seek = false;
                    offset -= x - lastX;
                    clampOffset();
                    invalidate();
                }
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only in scroll mode, and only when the touch ends within 8 dp
                // (half of 16 dp) of where it went down.
                if (dragging == 0 && Math.abs(x - downX) < handleSlop / 2f) {
                    progress = xToTime(x);
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(progress);
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
