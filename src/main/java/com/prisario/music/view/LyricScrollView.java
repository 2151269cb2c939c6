/*
 * Scroll view that reports every touch event to an optional listener before normal dispatch and
 * can cap its own height. The listener only observes: nothing it does changes the result, and
 * super.dispatchTouchEvent alone decides whether the event is handled.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class LyricScrollView extends ScrollView {
    private OnDispatchTouchListener touchListener;
    private int maxHeight;

    public LyricScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LyricScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            touchListener.onDispatchTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a positive maxHeight, a larger offered height is reduced to it and the spec's mode
        // is kept, so AT_MOST 800 with maxHeight 500 becomes AT_MOST 500; the default of 0
        // disables the cap.
        if (maxHeight > 0 && MeasureSpec.getSize(heightMeasureSpec) > maxHeight){
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.getMode(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        // Takes effect on the next measure pass, because no layout is requested here.
        this.maxHeight = maxHeight;
    }

    public interface OnDispatchTouchListener {
        void onDispatchTouch(View rootView, MotionEvent event);
    }

    public void setOnDispatchTouchListener(OnDispatchTouchListener touchListener) {
        this.touchListener = touchListener;
    }

}
