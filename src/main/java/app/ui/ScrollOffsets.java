/*
 * Works out how far a ScrollView, ListView or RecyclerView has scrolled from its top (start) or
 * how much content lies below the visible area (end). ScrollView uses its child's real bottom; the
 * two list types estimate off-screen rows by assuming every item is as tall as the first or last
 * visible child. A null view, any other view type, a list with no children or no adapter gives 0.
 */
package app.ui;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollOffsets {
    /**
     * 获取这些可滚动view滚动偏移量
     *
     * @param view  ScrollView、ListView、RecyclerView
     * @param start 是开始滚动偏移量还是结束滚动偏移量
     */
    public int getScrollOffset(View view, boolean start) {
        // Returning 0 here also covers views of any other type, which fall through every branch.
        if (view == null) return 0;
        int scrollOffset = 0;
        if (view instanceof ScrollView) {
            if (start) {
                scrollOffset = view.getScrollY();
            } else {
                ScrollView scrollView = (ScrollView) view;
                View child = scrollView.getChildAt(0);
                // Child bottom minus the visible bottom: child bottom 2000, height 800 and scrollY
                // 900 leave 300 px below.
                scrollOffset = child.getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
            }
        } else if (view instanceof ListView) {
            ListView listView = (ListView) view;
            if (listView.getChildCount() > 0) {
                if (listView.getAdapter() == null)
                    return 0;
                if (start) {
                    View firstChild = listView.getChildAt(0);
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    int itemHeight = firstChild.getHeight();
                    // Rows above times the first child's height, plus how far that child is pushed
                    // up: position 4, height 100, top -30 gives 430.
                    scrollOffset = firstVisiblePosition * itemHeight - firstChild.getTop();
                } else {
                    View lastChild = listView.getChildAt(listView.getChildCount() - 1);
                    ListAdapter adapter = listView.getAdapter();
                    // Rows below the last visible one times its height, plus its overhang past the
                    // list: count 20, last visible 15, height 100, bottom 850, list height 800
                    // gives 4 * 100 + 50 = 450.
                    scrollOffset = (adapter.getCount() - listView.getLastVisiblePosition() - 1) * lastChild.getHeight() + lastChild.getBottom() - listView.getHeight();
                }

            }
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            if (recyclerView.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() == null)
                    return 0;
                if (start) {
                    View firstChild = recyclerView.getChildAt(0);
                    int firstVisiblePosition = recyclerView.getChildLayoutPosition(firstChild);
                    // Decorated sizes include item decorations, so dividers count toward the
                    // estimated row height.
                    int itemHeight = layoutManager.getDecoratedMeasuredHeight(firstChild);
                    // Same estimate as the ListView case, with the adapter position and decorated
                    // top: position 3, height 120, top -20 gives 380.
                    scrollOffset = firstVisiblePosition * itemHeight - layoutManager.getDecoratedTop(firstChild);
                } else {
                    View lastChild = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    // Rows after the last visible one times its decorated height, plus the part of
                    // it below the RecyclerView's bottom edge.
                    scrollOffset = (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(lastChild) - 1) * layoutManager.getDecoratedMeasuredHeight(lastChild) + layoutManager.getDecoratedBottom(lastChild) - recyclerView.getHeight();
                }

            }
        }
        return scrollOffset;
    }
}
