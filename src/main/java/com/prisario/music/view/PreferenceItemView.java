package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.util.MusicPreferences;
import util.DensityUtil;

/**
 * One settings row: the title (android:title), an optional tip under it, an optional summary at
 * its end and, for a switch row, a select box. A switch row with a listener keeps its state in
 * MusicPreferences under its android:key, or the name of its id without one, with android:checked
 * as its default; tapping it toggles the state and tells the listener, unless the caller handles
 * the clicks itself. A row with an android:key shows its stored state from the start and stores
 * every change, also one that the caller makes with setSelected.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {

    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView view, boolean checked);
    }

    private final TextView titleView;
    private final TextView tipsView;
    private final TextView summaryView;
    private final SelectBox selectBox;
    private final String key;
    private OnPreferenceChangedListener listener;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtil.dpToPx(context, 16);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.checked, android.R.attr.title, android.R.attr.key});
        super.setSelected(a.getBoolean(0, false));
        CharSequence title = a.getText(1);
        key = a.getString(2);
        a.recycle();

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setText(title);
        tipsView = new TextView(context);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tipsView.setAlpha(0.6f);
        tipsView.setVisibility(GONE);
        texts.addView(titleView);
        texts.addView(tipsView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        summaryView = new TextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        summaryView.setAlpha(0.6f);
        summaryView.setVisibility(GONE);
        addView(summaryView);

        selectBox = new SelectBox(context, null);
        selectBox.setImageResource(android.R.drawable.checkbox_off_background);
        selectBox.setClickable(false);
        selectBox.setDuplicateParentStateEnabled(true);
        selectBox.setVisibility(GONE);
        addView(selectBox);
        super.setOnClickListener(this);
        if (key != null) {
            setSelected(MusicPreferences.getInstance().getBoolean(key, isSelected()));
        }
    }

    private String getKey() {
        return key != null ? key : getResources().getResourceEntryName(getId());
    }

    public SelectBox getSelectBox() {
        return selectBox;
    }

    /**
     * Makes this a switch row that keeps its own setting, shown from what is stored.
     */
    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
        setDefaultValue(isSelected());
    }

    /**
     * The state a switch row shows while nothing is stored for it yet.
     */
    public void setDefaultValue(boolean value) {
        boolean stored = getId() != NO_ID && MusicPreferences.getInstance().contains(getKey());
        setSelected(stored ? MusicPreferences.getInstance().getBoolean(getKey(), value) : value);
    }

    /**
     * Shows the switch again from what is stored, after its setting was changed elsewhere.
     */
    public void setChecked(boolean checked) {
        setDefaultValue(checked);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selectBox != null) {
            if (key != null) {
                MusicPreferences.getInstance().putBoolean(key, selected);
            }
            selectBox.setImageResource(selected ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            selectBox.setVisibility(VISIBLE);
        }
    }

    public void setTips(int resId) {
        setTips(getResources().getString(resId));
    }

    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    public void setSummeryOn(String summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null && key == null) {
            return;
        }
        setSelected(!isSelected());
        if (getId() != NO_ID) {
            MusicPreferences.getInstance().putBoolean(getKey(), isSelected());
        }
        if (listener != null) {
            listener.onPreferenceChanged(this, isSelected());
        }
    }
}
