/*
 * Text view that acts as a drop-down chooser: it shows the entry at the selected index with a
 * tintable arrow at its end, and a click opens a SpinnerPopup list built from the entries. Picking
 * a different row stores its index, updates the text and reports the index to the
 * AdapterView.OnItemClickListener with a null parent and view. setCustomText shows arbitrary text
 * by setting the selection to -1; updateText then leaves the text alone until setSelection gives a
 * real index. The view's context must be a BaseActivity for the popup to open.
 */
package com.prisario.music.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import popup.ListPopup;
import popup.PopupItem;
import theme.Theme;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.music.activity.base.BaseActivity;

import util.DensityUtil;
import util.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomSpinner extends AppCompatTextView implements View.OnClickListener {


    private AdapterView.OnItemClickListener onItemClickListener;
    private Drawable arrowDrawable;
    /**
     * Index into entries, or -1 while a custom text is shown.
     */
    private int selection;
    private String[] entries;
    private SpinnerPopup popup;

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        Drawable arrow = androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.vector_arrow_drop_down);
        if (arrow != null) {
            // The wrapped copy is what setTextColor tints through DrawableCompat.
            arrowDrawable = androidx.core.graphics.drawable.DrawableCompat.wrap(arrow);
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private void updateText() {
        // -1 means setCustomText owns the text, so setting new entries does not overwrite it.
        if (selection == -1) {
            return;
        }
        // With no entries, or an index outside the array, the text is cleared to empty.
        setText(entries != null && selection >= 0 && selection < entries.length ? entries[selection] : "");
    }

    public int getSelection() {
        return selection;
    }


    @Override
    public void onClick(View v) {
        if (entries != null) {
            // A fresh popup is built on each click so it reflects the current entries; the context
            // must be a BaseActivity, or the cast throws ClassCastException.
            popup = new SpinnerPopup((BaseActivity) getContext());
            popup.show(v);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dismisses the last popup so it does not outlive the view's window.
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void setCustomText(String text) {
        selection = -1;
        setText(text);
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        updateText();
    }

    public void setEntriesResourceId(int entriesId) {
        setEntries(getContext().getResources().getStringArray(entriesId));
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        updateText();
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        if (arrowDrawable != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(arrowDrawable, color);
            // Setting the drawable again makes the view show the newly tinted arrow.
            setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
        }
    }

    private class SpinnerPopup extends ListPopup<BaseActivity> {
        public SpinnerPopup(BaseActivity activity) {
            super(activity, true);
        }

        @Override
        protected int getItemHeight(Context context) {
            return DensityUtil.dp(context, 40);
        }

        @Override
        protected int getContentWidth(List<PopupItem> currentItems) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(DensityUtil.sp(activity, 16));
            float maxLabelWidth = 0f;
            for (PopupItem item : currentItems) {
                float labelWidth = paint.measureText(item.getLabel(activity));
                if (labelWidth > maxLabelWidth) {
                    maxLabelWidth = labelWidth;
                }
            }
            int minWidth = DensityUtil.dp(activity, 168);
            int maxWidth = DensityUtil.dp(activity, 240);
            // Width fits the widest label measured at 16 sp plus 32 dp, clamped to 168 to 240 dp;
            // for example, a 100 dp label gives 132 dp, which is raised to 168 dp.
            int contentWidth = (int) (maxLabelWidth + DensityUtil.dp(activity, 32));
            return androidx.core.math.MathUtils.clamp(contentWidth, minWidth, maxWidth);
        }

        @Override
        protected void onItemSelected(PopupItem item) {
            dismiss();
            // Picking the current row only dismisses the popup, so the listener hears only about
            // changes. The item id is the row index assigned in createItems and is passed as both
            // position and id.
            if (selection != item.getId()) {
                selection = item.getId();
                updateText();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, null, item.getId(), item.getId());
                }
            }
        }

        @Override
        protected void onViewCreated(View view) {
            super.onViewCreated(view);
            int padding = DensityUtil.dp(activity, 8);
            listView.setPadding(0, padding, 0, padding);
        }

        @Override
        protected void bindItem(TextView item, PopupItem popupItem, Theme theme) {
            item.setText(popupItem.getLabel(activity));
            item.setTextColor(theme.getTextColor());
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        @Override
        protected int getContentHeight(List<PopupItem> currentItems) {
            int itemHeight = getItemHeight(activity);
            int maxHeight = DensityUtil.dp(activity, 360);
            // Ten rows of 40 dp (400 dp) exceed the 360 dp cap, so the list is fixed at 360 dp and
            // scrolls; nine rows (360 dp) wrap their content.
            return itemHeight * ListUtils.size(currentItems) > maxHeight ? maxHeight : WindowManager.LayoutParams.WRAP_CONTENT;
        }

        @Override
        protected List<PopupItem> createItems() {
            List<PopupItem> items = new ArrayList<>();
            // Ids are array positions, which lets onItemSelected use them directly as the
            // selection index.
            for (int i = 0; i < entries.length; i++) {
                items.add(PopupItem.of(i).withLabel(entries[i]));
            }
            return items;
        }
    }
}
