/*
 * Holds one inflated page view and its activity. The view takes its layout parameters from the
 * pager but stays detached, so an adapter can add it later.
 */
package app.player.page;

import android.view.View;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.viewpager.LoopViewPager;

public class BasePage {
    protected View view;
    protected BaseActivity activity;

    public BasePage(BaseActivity activity, LoopViewPager container, int layout) {
        this.activity = activity;
        view = activity.getLayoutInflater().inflate(layout, container, false);
    }

    public View getView() {
        return view;
    }
}
