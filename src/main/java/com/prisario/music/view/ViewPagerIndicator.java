/*
 * Draws one dot per page of the attached pager, spaced evenly and centred in the view, with the
 * current item's dot in the selected colour and the rest in the default colour. setViewPager
 * registers the view as the pager's page-change listener. Each page selection and each colour
 * change then invalidates the view, so onDraw reads the pager's current item again.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.music.view.viewpager.LoopViewPager;
import com.prisario.music.view.viewpager.ViewPager;

/**
 * One dot for each page of a pager, the current page's dot in the selected colour.
 */
public class ViewPagerIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LoopViewPager pager;
    private int selectedColor = 0xFFFFFFFF;
    private int defaultColor = 0x66FFFFFF;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(LoopViewPager pager) {
        this.pager = pager;
        // Only onPageSelected redraws. The scroll callbacks are empty, so the highlight jumps to
        // the new page instead of gliding.
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setSelected_color(int color) {
        this.selectedColor = color;
        invalidate();
    }

    public void setDefault_color(int color) {
        this.defaultColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pager or no adapter, count is 0 and nothing is drawn.
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // The dots sit four radii apart, centre to centre, so the radius is the smaller of half
        // the height and width/(4·count). For example, width 200, height 20 and 5 pages give
        // radius 10, gap 40 and startX 20. The centres fall at 20, 60, 100, 140 and 180, so the
        // dots span 10..190.
        float radius = Math.min(getHeight() / 2f, getWidth() / (count * 4f));
        float gap = radius * 4;
        float startX = getWidth() / 2f - gap * (count - 1) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? selectedColor : defaultColor);
            canvas.drawCircle(startX + gap * i, getHeight() / 2f, radius, paint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position, boolean byUser) {
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
