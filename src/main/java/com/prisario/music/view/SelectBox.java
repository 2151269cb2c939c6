/*
 * Image view that works as a toggle: each click flips its selected state and notifies an optional
 * listener. Because setSelected also notifies with clicked false, one click produces two
 * callbacks: first clicked false, then clicked true, both carrying the new state.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {
    private OnSelectChangedListener listener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return listener;
    }

    @Override
    public void onClick(View view) {
        setSelected(!isSelected());
        if (listener != null) {
            listener.onSelectionChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (listener != null) {
            listener.onSelectionChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onSelectionChanged(SelectBox selectBox, boolean clicked, boolean selected);
    }
}
