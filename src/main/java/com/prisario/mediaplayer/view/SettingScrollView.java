package com.prisario.mediaplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The settings page's ScrollView: a scroll asked for before the page is laid out (restoring the
 * position after a rotation) is kept and applied once the content has its size.
 */
public class SettingScrollView extends ScrollView {

    private int pendingScrollY = -1;

    public SettingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        if (!isLaidOut()) {
            pendingScrollY = y;
        }
        super.scrollTo(x, y);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int y = pendingScrollY;
        super.onLayout(changed, l, t, r, b);
        pendingScrollY = -1;
        if (y >= 0) {
            super.scrollTo(getScrollX(), y);
        }
    }
}
