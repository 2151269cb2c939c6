/*
 * Keeps an end-side compound drawable visible only while the field is focused and not empty,
 * rechecking on every text change and focus change. A finger lifted over that drawable's area
 * empties the field instead of passing the touch on.
 */
package com.prisario.video.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * Edit text with a clear mark at its end while it holds text and has focus; tapping the mark
 * empties it.
 */
public class VideoAutoClearEditText extends AppCompatEditText implements TextWatcher {

    private final Drawable clearDrawable;

    public VideoAutoClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        addTextChangedListener(this);
        // Runs before the view can have focus, so the mark starts hidden.
        updateClearMark();
    }

    private void updateClearMark() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, show ? clearDrawable : null, null);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the relative drawables is the end slot, which holds the mark only while it is
        // shown.
        Drawable end = getCompoundDrawablesRelative()[2];
        if (end != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float x = event.getX();
            // The hit area runs from the end edge inward by the mark's width plus the end padding.
            // For example, a 600px field with a 48px mark and 16px padding clears on taps at x >=
            // 536 in left-to-right layout, or x <= 64 in right-to-left.
            int width = end.getIntrinsicWidth() + getPaddingEnd();
            if (rtl ? x <= width : x >= getWidth() - width) {
                // setText fires onTextChanged, which hides the mark; returning true keeps the
                // release from reaching the base class.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearMark();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
