package com.prisario.music.model.soundclip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edit text for a time of the audio editor, written as mm:ss.s. When the input is finished (the
 * done key or loss of focus) it is read back, kept within the minimum and maximum time, written
 * out again and reported to the listener.
 */
public class TimeEditText extends AppCompatEditText implements TextView.OnEditorActionListener {

    public interface OnInputTimeChangedListener {
        void onTimeChanged(TimeEditText view, String tag, int time);
    }

    private static final Pattern TIME = Pattern.compile("^\\s*(?:(\\d+):)?(\\d+)(?:\\.(\\d))?\\s*$");

    private int minTime;
    private int maxTime = Integer.MAX_VALUE;
    private OnInputTimeChangedListener listener;

    public TimeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setOnEditorActionListener(this);
    }

    /**
     * 83400 ms is "01:23.4".
     */
    public static String formatTime(int milliseconds) {
        milliseconds = Math.max(0, milliseconds);
        return String.format(Locale.US, "%02d:%02d.%d", milliseconds / 60000, milliseconds / 1000 % 60, milliseconds / 100 % 10);
    }

    /**
     * The time written in text in milliseconds ("1:23.4", "83.4" and "83" all read), or -1.
     */
    static int parseTime(String text) {
        Matcher matcher = TIME.matcher(text);
        if (!matcher.matches()) {
            return -1;
        }
        try {
            int minutes = matcher.group(1) == null ? 0 : Integer.parseInt(matcher.group(1));
            int seconds = Integer.parseInt(matcher.group(2));
            int tenths = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3));
            return (int) Math.min(Integer.MAX_VALUE, (minutes * 60L + seconds) * 1000 + tenths * 100);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = Math.max(0, minTime);
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public void setOnInputTimeChangedListener(OnInputTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Takes the typed time: unreadable input falls back to the minimum time.
     */
    public void finishInput() {
        int time = parseTime(String.valueOf(getText()));
        time = Math.max(minTime, Math.min(maxTime, time < 0 ? minTime : time));
        setText(formatTime(time));
        if (listener != null) {
            listener.onTimeChanged(this, getTag() == null ? null : getTag().toString(), time);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (!focused) {
            finishInput();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            clearFocus();
            return false;
        }
        return false;
    }
}
