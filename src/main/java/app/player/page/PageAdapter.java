/*
 * Pager adapter over a fixed list of prebuilt pages. Each page object serves as the item key, and
 * its view is added to or removed from the container when the pager asks.
 */
package app.player.page;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.view.viewpager.BasePagerAdapter;

import java.util.List;

public class PageAdapter extends BasePagerAdapter {

    private final List<BasePage> pages;

    public PageAdapter(List<BasePage> pages) {
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BasePage page = (BasePage) object;
        container.removeView(page.getView());
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are reused, not rebuilt, so destroyItem must remove a page's view before it is
        // added again; addView rejects a child that already has a parent.
        BasePage page = pages.get(position);
        container.addView(page.getView());
        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BasePage) object).getView();
    }
}
