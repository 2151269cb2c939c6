/*
 * Makes a set of views act as a single-choice group. Each view gets one shared click listener,
 * marked under ViewTags.selectionTag so that a later setItems detaches only the listeners this
 * group installed. A click finds the view's index and may ask the SelectionListener. A different
 * item becomes selected only when there is no listener or the listener returns true. select()
 * updates setSelected on every item, and selectedIndex -1 means nothing is selected.
 */
package ui.selection;

import android.view.View;

import view.ViewTags;
import util.StringUtils;
import util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectionGroup {

    private final List<View> items = new ArrayList<>();
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;
    private SelectionListener listener;
    private boolean alwaysNotify;
    // 动态按钮点击事件
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = indexOf(v);
            // When the already selected item is clicked, selection never changes; alwaysNotify
            // only decides whether the listener still hears about it.
            boolean selected = selectedIndex != index;
            if (alwaysNotify || selected) {
                if (listener != null) {
                    boolean changed = listener.onSelect(v, index);
                    if (selected) {
                        // For a new item, the listener's return value can veto the change.
                        selected = changed;
                    }
                }
            }
            if (selected) {
                select(index);
            }
        }
    };

    public void selectByTag(View parent, final String tag) {
        final List<View> list = new ArrayList<>();
        ViewUtils.traverse(parent, new ViewUtils.ViewVisitor() {
            @Override
            public boolean visit(View view, boolean parent) {
                if (StringUtils.isSameText(tag, view.getTag())) {
                    // Every view whose tag matches becomes an item, in traversal order.
                    list.add(view);
                    return true;
                }
                return false;
            }
        });
        setItems(list);
    }

    public void selectByIds(View parent, int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = parent.findViewById(ids[i]);
        }
        setViews(views);
    }

    public void setItems(List<View> items) {
        // 清除点击事件
        for (View view : this.items) {
            // The tag check leaves alone click listeners that were set by other code.
            if (view.getTag(ViewTags.selectionTag) == clickListener) {
                view.setOnClickListener(null);
                view.setTag(ViewTags.selectionTag, null);
            }
        }
        this.items.clear();
        this.items.addAll(items);
        for (int i = 0; i < this.items.size(); i++) {
            View view = this.items.get(i);
            // 设置点击事件
            view.setOnClickListener(clickListener);
            view.setTag(ViewTags.selectionTag, clickListener);
            // selectedIndex is kept across a new item list, so whichever view now sits at that
            // position shows as selected.
            view.setSelected(selectedIndex == i);
        }
    }

    public void setViews(View... views) {
        setItems(Arrays.asList(views));
    }

    public int indexOf(View view) {
        for (int i = 0; i < items.size(); i++) {
            // Views are matched by identity, not by equals.
            if (items.get(i) == view) {
                return i;
            }
        }
        return -1;
    }

    public List<View> getItems() {
        // This is the live internal list, not a copy.
        return items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void select(int index) {
        // An index with no item, such as -1, leaves every view deselected.
        if (selectedIndex != index) {
            selectedIndex = index;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(index == i);
            }
        }
    }
}
