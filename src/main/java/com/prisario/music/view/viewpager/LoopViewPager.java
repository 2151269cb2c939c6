package com.prisario.music.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Pager whose last page leads back to the first and the first to the last, once it holds more
 * than two pages.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int neighbour(int position, int direction) {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        if (count <= 2) {
            return super.neighbour(position, direction);
        }
        return ((position + direction) % count + count) % count;
    }
}
