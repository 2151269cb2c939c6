package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prisario.mediaplayer.entity.MediaItem;

import bus.EventBus;
import subtitle.SubtitlePositionEvent;

/**
 * Holds the subtitle view and lets the user drag it up and down, kept inside this layout. Touches
 * that do not start on the subtitle pass through to the views below. Dragging works only while
 * the layout is enabled and dragging is allowed; each finished drag posts a SubtitlePositionEvent
 * for the item shown.
 */
public class SubtitleDragLayout extends FrameLayout {
    private final int touchSlop;
    private MediaItem mediaItem;
    private boolean canDrag = true;
    private boolean dragging;
    private float downY;
    private float startTranslation;

    public SubtitleDragLayout(Context context) {
        this(context, null);
    }

    public SubtitleDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * A different item puts the subtitle back at its place in the layout.
     */
    public void setMediaItem(MediaItem mediaItem) {
        if (this.mediaItem != null && mediaItem != null && !this.mediaItem.equals(mediaItem)) {
            View child = getSubtitleChild();
            if (child != null) {
                child.setTranslationY(0);
            }
        }
        this.mediaItem = mediaItem;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    private View getSubtitleChild() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean isOnChild(View child, MotionEvent event) {
        float y = event.getY();
        return child.getVisibility() == VISIBLE && y >= child.getTop() + child.getTranslationY()
                && y <= child.getBottom() + child.getTranslationY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = getSubtitleChild();
        if (!isEnabled() || !canDrag || child == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnChild(child, event)) {
                    return false;
                }
                downY = event.getY();
                startTranslation = child.getTranslationY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Kept between the top and the bottom of this layout.
                    float min = -child.getTop();
                    float max = getHeight() - child.getBottom();
                    child.setTranslationY(Math.max(min, Math.min(max, startTranslation + dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && mediaItem != null) {
                    EventBus.getDefault().post(new SubtitlePositionEvent(mediaItem));
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
