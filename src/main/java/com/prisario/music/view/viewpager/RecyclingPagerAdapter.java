/*
 * Recycles pager pages by wrapping each view in an ItemHolder, which is the page object the pager
 * sees. instantiateItem takes the oldest holder from the scrap list or asks createItem for a new
 * one, stamps the position, lets populateItem bind it and adds its view. destroyItem removes the
 * view and moves its holder from the active list to the scrap list. Subclasses decide through
 * isViewForItem whether a surviving holder still matches its data.
 */
package com.prisario.music.view.viewpager;

import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends BasePagerAdapter {

    public static class ItemHolder {
        public View view;
        /**
         * instantiateItem sets this before populateItem runs, so populateItem can read it through
         * getPosition.
         */
        private int position;

        public ItemHolder(View view) {
            this.view = view;
        }

        public int getPosition() {
            return position;
        }
    }

    private final List<ItemHolder> scrapViews = new LinkedList<>();
    private final List<ItemHolder> activeViews = new LinkedList<>();

    @Override
    public int getItemPosition(Object object) {
        // With an empty data set every page is reported as POSITION_NONE. A page keeps its place
        // only while its position is still in range and isViewForItem returns true.
        if (getCount() != 0) {
            ItemHolder holder = (ItemHolder) object;
            if (holder.getPosition() < getCount() && isViewForItem(holder)) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ItemHolder holder = (ItemHolder) object;
        container.removeView(holder.view);
        activeViews.remove(holder);
        scrapViews.add(holder);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ItemHolder holder;
        // A scrapped holder was last bound to another position, so populateItem must rebind every
        // part of its view. createItem runs only when no scrap is left.
        if (!scrapViews.isEmpty()) {
            holder = scrapViews.remove(0);
        } else {
            holder = createItem(position);
        }
        holder.position = position;
        populateItem(holder);
        // The tag lets code that holds only the view get back to its holder.
        holder.view.setTag(holder);
        resetLayoutParams(holder.view);
        container.addView(holder.view);
        activeViews.add(holder);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ItemHolder) object).view;
    }

    public abstract boolean isViewForItem(ItemHolder itemHolder);
    public abstract void populateItem(ItemHolder itemHolder);
    public abstract ItemHolder createItem(int position);

    /**
     * Returns the live list, not a copy.
     */
    public List<ItemHolder> getActiveViews() {
        return activeViews;
    }

    /**
     * Clears the pager placement fields that a reused view still carries from its previous page:
     * decor flag, gravity, width factor, measure flag, position and child index. Views with no
     * layout params are skipped.
     */
    private void resetLayoutParams(View view) {
        if (view.getLayoutParams() == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LoopViewPager.LayoutParams) {
            LoopViewPager.LayoutParams layoutParams = (LoopViewPager.LayoutParams) params;
            layoutParams.isDecor = false;
            layoutParams.gravity = 0;
            layoutParams.widthFactor = 0.0f;
            layoutParams.needsMeasure = false;
            layoutParams.position = 0;
            layoutParams.childIndex = 0;
        } else if (params instanceof ViewPager.LayoutParams) {
            ViewPager.LayoutParams layoutParams = (ViewPager.LayoutParams) params;
            layoutParams.isDecor = false;
            layoutParams.gravity = 0;
            layoutParams.widthFactor = 0.0f;
            layoutParams.needsMeasure = false;
            layoutParams.position = 0;
            layoutParams.childIndex = 0;
        }
    }
}
