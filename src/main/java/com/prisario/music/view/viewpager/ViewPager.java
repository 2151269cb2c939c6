/*
 * Pages come from the adapter's instantiateItem and go back through destroyItem. populate keeps
 * the current page at offset 0 and its neighbours at offsets 1 and -1. onLayout places each page's
 * child at its offset times the inner width, plus scrollOffset. Touch handling moves scrollOffset
 * within one page width. settle then animates it back to zero or on to a full page, and on a page
 * move setCurrentItemInternal resets the offset, repopulates and notifies listeners. The adapter's
 * data observer sends data changes through dataSetChanged, which drops stale pages before
 * repopulating.
 */
package com.prisario.music.view.viewpager;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal pager over a BasePagerAdapter. It keeps the current page and its two neighbours
 * added, follows a horizontal drag with them and settles on the nearest page (or the next one
 * after a quick fling). A tap that does not drag clicks the pager.
 */
public class ViewPager extends ViewGroup {

    /**
     * onPageScrolled reports the fraction and pixels moved away from currentItem during a drag.
     * onPageSelected fires only when setCurrentItemInternal actually changes the page; byUser is
     * true when a settle after a drag caused the change. onPageScrollStateChanged receives one of
     * the SCROLL_STATE constants.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position, boolean byUser);

        void onPageScrollStateChanged(int state);
    }

    /**
     * DRAGGING is sent once a touch passes the slop or catches a running settle, SETTLING when
     * settle starts, and IDLE when the settle animation ends.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * generateDefaultLayoutParams and both generateLayoutParams overloads build these params at
     * full size. onMeasure sets widthFactor to 1 and populate writes the adapter position into
     * position.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public boolean isDecor;
        public int gravity;
        public float widthFactor;
        public boolean needsMeasure;
        public int position;
        public int childIndex;

        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }

    /**
     * offset is -1, 0 or 1 relative to the current page; onLayout multiplies it by the page width
     * to place the page.
     */
    private static class ItemInfo {
        Object object;
        int position;
        int offset;
    }

    private BasePagerAdapter adapter;
    /**
     * After each populate this holds the current page and whichever neighbours exist, so at most
     * three entries, each position at most once.
     */
    private final List<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private int currentItem;
    /** Pixels the pages are shifted by: negative while dragging toward the next page. */
    private float scrollOffset;
    /**
     * downX and downY come from ACTION_DOWN and feed the slop and fling checks. lastX is the
     * previous move's x, so scrollBy receives only the increment since that move.
     */
    private float downX, lastX, downY;
    /**
     * Compared with the ACTION_UP time to tell a fling: a gesture shorter than 300 ms.
     */
    private long downTime;
    private boolean dragging;
    private ValueAnimator settleAnimator;
    private final int touchSlop;

    /**
     * Registered only on the current adapter by setAdapter, and cleared from the old adapter
     * before switching.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The old adapter is unregistered and every page it created is destroyed before the switch, so
     * items holds no objects from it. A null adapter leaves the pager empty without calling
     * populate, which needs an adapter.
     */
    public void setAdapter(BasePagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setDataSetObserver(null);
            for (ItemInfo info : items) {
                this.adapter.destroyItem(this, info.position, info.object);
            }
            items.clear();
        }
        this.adapter = adapter;
        // Each new adapter starts on page 0, whatever page the old one showed.
        currentItem = 0;
        if (adapter != null) {
            adapter.setDataSetObserver(observer);
            populate();
        }
    }

    public BasePagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        // byUser false tells listeners the change came from code rather than a drag.
        setCurrentItemInternal(item, false);
    }

    /**
     * The page next to position in the given direction (-1 or 1), or -1 when there is none.
     */
    protected int neighbour(int position, int direction) {
        // With 3 pages, neighbour(2, 1) computes 3, which is not below the count, so it returns
        // -1. neighbour(0, -1) likewise returns -1.
        int next = position + direction;
        return next >= 0 && next < getCount() ? next : -1;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * The item is clamped into range, for example 9 becomes 4 with 5 pages. populate runs before
     * listeners hear of the page, so the new page already exists when they do. Listeners are
     * iterated over a copy, so one may add a listener during its callback.
     */
    private void setCurrentItemInternal(int item, boolean byUser) {
        if (adapter == null || getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(getCount() - 1, item));
        boolean changed = item != currentItem;
        currentItem = item;
        // The new current page sits at offset 0, so any leftover drag shift would misplace it.
        scrollOffset = 0;
        populate();
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item, byUser);
            }
        }
    }

    private void dataSetChanged() {
        // Walking backwards keeps the remaining indices valid while removing. A page is dropped
        // when its position is now out of range or the adapter reports POSITION_NONE for its
        // object.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo info = items.get(i);
            if (info.position >= getCount() || adapter.getItemPosition(info.object) == BasePagerAdapter.POSITION_NONE) {
                adapter.destroyItem(this, info.position, info.object);
                items.remove(i);
            }
        }
        // Clamps to the new last page: with currentItem 4 and the count dropping to 3 it becomes
        // 2. With an empty adapter it becomes 0.
        if (currentItem >= getCount()) {
            currentItem = Math.max(0, getCount() - 1);
        }
        populate();
    }

    /**
     * Adds the current page and its neighbours, removes pages that are no longer among them.
     */
    private void populate() {
        // The adapter must be non-null here; every caller checks for it or is only reachable with
        // an adapter set. Wanted pages are listed current first, then next, then previous.
        int count = getCount();
        List<ItemInfo> wanted = new ArrayList<>();
        if (count > 0) {
            addWanted(wanted, currentItem, 0);
            addWanted(wanted, neighbour(currentItem, 1), 1);
            addWanted(wanted, neighbour(currentItem, -1), -1);
        }
        // startUpdate and finishUpdate bracket every destroy, instantiate and setPrimaryItem call
        // of one pass.
        adapter.startUpdate(this);
        // Pages that are no longer wanted are destroyed first, walking backwards so removal keeps
        // indices valid.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo info = items.get(i);
            if (find(wanted, info.position) == null) {
                adapter.destroyItem(this, info.position, info.object);
                items.remove(i);
            }
        }
        // Kept pages keep their object and only take the new offset. Moving from page 3 to 4: page
        // 4 goes from offset 1 to 0, page 3 from 0 to -1, page 2 is destroyed and page 5 is
        // instantiated at offset 1.
        for (ItemInfo want : wanted) {
            ItemInfo have = find(items, want.position);
            if (have == null) {
                want.object = adapter.instantiateItem(this, want.position);
                items.add(want);
            } else {
                have.offset = want.offset;
            }
        }
        for (ItemInfo info : items) {
            // The child can be null if the adapter has not yet added a view for a new object; such
            // a page just gets no position stamped.
            View child = viewFor(info);
            if (child != null && child.getLayoutParams() instanceof LayoutParams) {
                ((LayoutParams) child.getLayoutParams()).position = info.position;
            }
            // Only the page at offset 0 is reported to the adapter as the primary item.
            if (info.offset == 0) {
                adapter.setPrimaryItem(this, info.position, info.object);
            }
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private static void addWanted(List<ItemInfo> wanted, int position, int offset) {
        // Skips the -1 that neighbour returns at either end, and any position already listed.
        if (position >= 0 && find(wanted, position) == null) {
            ItemInfo info = new ItemInfo();
            info.position = position;
            info.offset = offset;
            wanted.add(info);
        }
    }

    private static ItemInfo find(List<ItemInfo> list, int position) {
        for (ItemInfo info : list) {
            if (info.position == position) {
                return info;
            }
        }
        return null;
    }

    /**
     * Linear scan of the children using the adapter's isViewFromObject; returns null when no child
     * matches.
     */
    private View viewFor(ItemInfo info) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, info.object)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Any incoming params are replaced by fresh full-size pager params, so every child carries
        // the type onMeasure casts to.
        return new LayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The pager takes the size its parent offers (the minimum passed is 0). Every child is
        // measured exactly to the size inside the padding.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
            ((LayoutParams) child.getLayoutParams()).widthFactor = 1f;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With an inner width of 1000, no padding and scrollOffset -300, the current page is
        // placed at -300, the next at 700 and the previous at -1300.
        int width = r - l - getPaddingLeft() - getPaddingRight();
        if (adapter == null) {
            return;
        }
        for (ItemInfo info : items) {
            View child = viewFor(info);
            if (child != null) {
                int left = getPaddingLeft() + info.offset * width + (int) scrollOffset;
                child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                downTime = event.getEventTime();
                dragging = false;
                // A touch during the settle animation is taken, so onTouchEvent stops the animation.
                return settleAnimator != null && settleAnimator.isRunning();
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                // The gesture is taken only when horizontal travel passes the slop and exceeds
                // vertical travel. Ancestors are then told not to intercept, so a vertical
                // scroller cannot take the drag back.
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    dispatchScrollState(SCROLL_STATE_DRAGGING);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        // Once true, the children get a cancel and the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without pages the pager handles touches as a plain view.
        if (!isEnabled() || adapter == null || getCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downTime = event.getEventTime();
                dragging = false;
                // The listeners are removed before cancel, because cancelling a ValueAnimator
                // still calls onAnimationEnd, which would change the page or reset the offset. The
                // drag then continues from the offset the animation reached.
                if (settleAnimator != null && settleAnimator.isRunning()) {
                    settleAnimator.removeAllListeners();
                    settleAnimator.cancel();
                    dragging = true;
                    dispatchScrollState(SCROLL_STATE_DRAGGING);
                }
                // Claiming the down is what lets the pager receive the later move and up events.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    dispatchScrollState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    // Only the change since the last move is applied, taken from lastX.
                    scrollBy(event.getX() - lastX);
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                // A touch released before passing the slop counts as a click on the pager.
                if (!dragging) {
                    performClick();
                    return true;
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A fling is a gesture under 300 ms that travelled more than three slops: with a
                // 24 px slop, that is over 72 px. A cancel settles the same way as a release.
                settle(event.getEventTime() - downTime < 300 && Math.abs(event.getX() - downX) > touchSlop * 3);
                return true;
            default:
                return true;
        }
    }

    /**
     * A negative offset moves toward the next page. When that neighbour is missing, the offset is
     * pinned to 0, and the same holds at the start. The result is then clamped to one page width:
     * with width 1000 and offset -950, a delta of -200 gives -1150, clamped to -1000.
     */
    private void scrollBy(float dx) {
        int width = getWidth();
        float offset = scrollOffset + dx;
        if (offset < 0 && neighbour(currentItem, 1) < 0 || offset > 0 && neighbour(currentItem, -1) < 0) {
            offset = 0;
        }
        scrollOffset = Math.max(-width, Math.min(width, offset));
        requestLayout();
        if (width > 0) {
            // The fraction is the absolute shift, so at offset -300 on a 1000 px pager listeners
            // get 0.3 and 300 px, reported for currentItem in either direction.
            float fraction = Math.abs(scrollOffset) / width;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrolled(currentItem, fraction, (int) Math.abs(scrollOffset));
            }
        }
    }

    /**
     * Past half a page, or after a fling, the pager moves on to the page it was dragged toward.
     */
    private void settle(boolean fling) {
        // With width 1000: offset -600 gives direction 1, target currentItem + 1 and end -1000.
        // Offset -100 with a fling does the same. Offset -100 without a fling gives direction 0
        // and end 0. A missing neighbour also ends at 0.
        int width = getWidth();
        int direction = 0;
        if (width > 0 && (Math.abs(scrollOffset) > width / 2f || fling && scrollOffset != 0)) {
            direction = scrollOffset < 0 ? 1 : -1;
        }
        final int target = direction == 0 ? -1 : neighbour(currentItem, direction);
        final float end = target < 0 ? 0 : -direction * width;
        dispatchScrollState(SCROLL_STATE_SETTLING);
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, end);
        settleAnimator.setDuration(200);
        // Each frame writes the animated value into scrollOffset and lays the pages out again.
        settleAnimator.addUpdateListener(animation -> {
            scrollOffset = (float) animation.getAnimatedValue();
            requestLayout();
        });
        settleAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (target >= 0) {
                    // At end -width the next page already lies at offset 0 on screen. Making it
                    // current resets scrollOffset to 0 and repopulates, so the pages do not
                    // visibly jump.
                    setCurrentItemInternal(target, true);
                } else {
                    scrollOffset = 0;
                    requestLayout();
                }
                // IDLE is sent after the page change, so listeners see onPageSelected before the
                // idle state.
                dispatchScrollState(SCROLL_STATE_IDLE);
            }
        });
        settleAnimator.start();
    }

    private void dispatchScrollState(int state) {
        // Iterates a copy so a listener may add a listener during its callback.
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
