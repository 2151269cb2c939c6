/*
 * Shows one entry of a string-array resource as its text and, on each tap, opens a new modal
 * ListPopupWindow anchored under itself that lists every entry. Picking a row stores its index
 * through setSelection, which rewrites the text, and then dismisses the list. The state listener
 * hears true right after the list is shown and false from the dismiss callback, so both a pick and
 * an outside tap report the close.
 */
package com.prisario.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Drop-down over a string array for the video screens: it shows the selected entry, and a tap
 * opens the list to pick another. The listener hears when the list opens and closes.
 */
public class CustomInterfaceSpinner extends AppCompatTextView implements View.OnClickListener {

    public interface OnPopupStateChangeListener {
        void onPopupStateChanged(boolean visible);
    }

    private String[] entries;
    /**
     * Index into entries; it starts at 0 and is not range-checked when set, so an index outside
     * the array simply shows empty text.
     */
    private int selection;
    private OnPopupStateChangeListener listener;

    public CustomInterfaceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setEntriesResourceId(int entriesId) {
        // The current index is kept, so a new array shows whatever entry sits at the old index.
        entries = getResources().getStringArray(entriesId);
        updateText();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        updateText();
    }

    public int getSelection() {
        return selection;
    }

    public void setOnPopupStateChangeListener(OnPopupStateChangeListener listener) {
        this.listener = listener;
    }

    private void updateText() {
        setText(entries != null && selection >= 0 && selection < entries.length ? entries[selection] : "");
    }

    @Override
    public void onClick(View v) {
        // With no array loaded, a tap opens nothing and the listener hears nothing.
        if (entries == null) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, entries));
        popup.setOnItemClickListener((parent, view, position, id) -> {
            setSelection(position);
            popup.dismiss();
        });
        popup.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onPopupStateChanged(false);
            }
        });
        popup.show();
        if (listener != null) {
            listener.onPopupStateChanged(true);
        }
    }
}
