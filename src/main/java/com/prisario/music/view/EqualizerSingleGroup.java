/*
 * Turns every TextView found anywhere inside this layout into one option of a single-choice group.
 * After inflation the TextViews are collected depth-first, which fixes each option's index, and
 * this group becomes their click listener. A click either clears the tapped option if it was
 * already selected, or selects it and deselects the rest, then tells the OnSingleSelectListener.
 * The listener can veto the tap beforehand through onOptionPreSelect. setSelectIndex changes the
 * selection from code without notifying anyone.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EqualizerSingleGroup extends LinearLayout implements View.OnClickListener {
    private OnSingleSelectListener singleSelectListener;
    /**
     * -1 means no option is selected.
     */
    private int selectedIndex = -1;
    private final List<View> childViews = new ArrayList<>();

    public EqualizerSingleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nested layouts are searched recursively; views added after inflation are not collected and
     * get no click handling.
     */
    private void collectTextViews(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            if (view instanceof ViewGroup) {
                collectTextViews((ViewGroup) view);
            } else if (view instanceof TextView) {
                view.setOnClickListener(this);
                childViews.add(view);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The listener may take the tap over before the selection changes.
        if (singleSelectListener != null && singleSelectListener.onOptionPreSelect(this, v, childViews.indexOf(v))) {
            return;
        }
        // Tapping the selected option turns it off, so the group can end with no selection and the
        // listener then receives -1.
        if (v.isSelected()) {
            selectedIndex = -1;
            v.setSelected(false);
        } else {
            for (int i = 0; i < childViews.size(); i++) {
                View view = childViews.get(i);
                view.setSelected(view == v);
                if (view.isSelected()) {
                    selectedIndex = i;
                }
            }
        }
        if (singleSelectListener != null) {
            singleSelectListener.onSingleSelect(this, v, selectedIndex);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        childViews.clear();
        collectTextViews(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        for (int i = 0; i < childViews.size(); i++) {
            childViews.get(i).setEnabled(enabled);
        }
    }

    public void setOnSingleSelectListener(OnSingleSelectListener singleSelectListener) {
        this.singleSelectListener = singleSelectListener;
    }

    /**
     * Any index outside 0 to size - 1, such as -1, deselects every option; no listener is called.
     */
    public void setSelectIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            for (int i = 0; i < childViews.size(); i++) {
                childViews.get(i).setSelected(selectedIndex == i);
            }
        }
    }

    public interface OnSingleSelectListener {
        void onSingleSelect(ViewGroup parent, View child, int index);

        /**
         * Returning true consumes the tap: the selection does not change and onSingleSelect is not
         * called.
         */
        default boolean onOptionPreSelect(ViewGroup parent, View child, int index) {
            return false;
        }
    }
}
