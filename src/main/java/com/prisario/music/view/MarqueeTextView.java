/*
 * Single-line text view that scrolls overflowing text as a marquee without needing focus. The
 * marquee runs only for selected or focused views, and isSelected here always reports true.
 */
package com.prisario.music.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MarqueeTextView extends AppCompatTextView {

    private boolean horizontalScrollable = true;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The marquee scrolls once and then stops.
        setMarqueeRepeatLimit(1);
        setSingleLine();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // When false, the view reports that it cannot scroll horizontally in either direction to
        // anyone who asks, such as a parent deciding who gets a swipe.
        return horizontalScrollable && super.canScrollHorizontally(direction);
    }

    @Override
    public boolean isSelected() {
        return true;
    }

    public void setHorizontalScrollable(boolean horizontalScrollable) {
        this.horizontalScrollable = horizontalScrollable;
    }
}
