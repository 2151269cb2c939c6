/*
 * Exercises LoopViewPager with RecyclingPagerAdapter subclasses whose pages are TextViews. One
 * test changes an item and calls notifyDataSetChanged, checking through isViewForItem that the
 * live page is refilled. The other lays the pager out at 300 x 100 and reads which adapter
 * positions hold live views. It then drags from the last page across to the first and checks the
 * page-selected callbacks.
 */
package com.prisario.music.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    /**
     * A fixed four-page adapter whose pages show their own position; isViewForItem always returns
     * false.
     */
    static class Pages extends RecyclingPagerAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewForItem(ItemHolder itemHolder) {
            return false;
        }

        @Override
        public void populateItem(ItemHolder itemHolder) {
            ((TextView) itemHolder.view).setText(String.valueOf(itemHolder.getPosition()));
        }

        @Override
        public ItemHolder createItem(int position) {
            return new ItemHolder(new TextView(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Collects the positions of the adapter's active holders into a sorted set, so the live pages
     * compare as one string.
     */
    private static TreeSet<Integer> shown(Pages pages) {
        TreeSet<Integer> positions = new TreeSet<>();
        for (RecyclingPagerAdapter.ItemHolder holder : pages.getActiveViews()) {
            positions.add(holder.getPosition());
        }
        return positions;
    }

    @Test
    public void aChangedItemIsShownAfterNotifyDataSetChanged() {
        List<String> items = new ArrayList<>(List.of("a", "b", "c", "d"));
        RecyclingPagerAdapter pages = new RecyclingPagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewForItem(ItemHolder itemHolder) {
                // A holder matches only while its text equals the current item, so after the
                // change below only the holder for index 1 is stale.
                return items.get(itemHolder.getPosition()).contentEquals(((TextView) itemHolder.view).getText());
            }

            @Override
            public void populateItem(ItemHolder itemHolder) {
                ((TextView) itemHolder.view).setText(items.get(itemHolder.getPosition()));
            }

            @Override
            public ItemHolder createItem(int position) {
                return new ItemHolder(new TextView(RuntimeEnvironment.getApplication()));
            }
        };
        LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(pager.getContext()).addView(pager);
        pager.setAdapter(pages);

        // The edit makes position 1's live holder stop matching, and notifyDataSetChanged refills
        // it.
        items.set(1, "B");
        pages.notifyDataSetChanged();
        TreeSet<String> texts = new TreeSet<>();
        for (RecyclingPagerAdapter.ItemHolder holder : pages.getActiveViews()) {
            texts.add(((TextView) holder.view).getText().toString());
        }
        // The live pages are 0, 1 and 3: the current page, the next one, and the wrapped previous
        // page. Sorting puts capital B before the lower-case letters.
        assertEquals("[B, a, d]", texts.toString());
    }

    private static void touch(View view, int action, float x, long downTime, long time) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void lastPageLeadsToTheFirstAndASwipeSelectsIt() {
        LoopViewPager pager = new LoopViewPager(RuntimeEnvironment.getApplication(), null);
        new FrameLayout(pager.getContext()).addView(pager);
        Pages pages = new Pages();
        List<String> selected = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position, boolean byUser) {
                selected.add(position + (byUser ? " user" : " code"));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.setAdapter(pages);
        pager.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 300, 100);
        // With page 0 current, the live set holds its neighbour 1 and the wrapped neighbour 3.
        assertEquals("[0, 1, 3]", shown(pages).toString());

        // false moves without smooth scrolling; the listener records this move as a code
        // selection.
        pager.setCurrentItem(3, false);
        // At page 3 the live set holds 2 and the wrapped 0.
        assertEquals("[0, 2, 3]", shown(pages).toString());

        // A slow drag two thirds of a page toward the next page.
        long down = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, 250, down, down);
        touch(pager, MotionEvent.ACTION_MOVE, 200, down, down + 200);
        touch(pager, MotionEvent.ACTION_MOVE, 50, down, down + 400);
        touch(pager, MotionEvent.ACTION_UP, 50, down, down + 600);
        // From page 3, the next page wraps to 0. idleFor runs the settle scroll, so getCurrentItem
        // reads the final page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, pager.getCurrentItem());
        // setCurrentItem counts as a code selection, and the drag counts as a user selection.
        assertEquals("[3 code, 0 user]", selected.toString());
    }
}
