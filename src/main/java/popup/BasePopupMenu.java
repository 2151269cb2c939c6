/*
 * Turns ListPopup rows into a styled menu: the final onItemSelected forwards each pick to the
 * subclass's onItemClick. bindItem lets the superclass bind a row first, then restyles it by type,
 * adding description text and an end icon.
 */
package popup;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import audio.mediaplayer.ipod.musicplayer.R;
import theme.Theme;
import util.DensityUtil;

/**
 * A popup menu: titles head a section and can't be picked, a checkable row shows a check when
 * it is on, a submenu row an arrow, and a row's description shows under its label. A picked row
 * goes to {@link #onItemClick(PopupItem)}.
 */
public abstract class BasePopupMenu<T extends Activity> extends ListPopup<T> {

    public BasePopupMenu(T activity, boolean canRotate) {
        super(activity, canRotate);
    }

    protected abstract void onItemClick(PopupItem item);

    @Override
    protected final void onItemSelected(PopupItem item) {
        onItemClick(item);
    }

    @Override
    protected boolean isItemEnabled(PopupItem item) {
        // Only title rows are disabled. Every other type can be picked.
        return item.getType() != PopupItem.TYPE_TITLE;
    }

    @Override
    protected void bindItem(TextView view, PopupItem item, Theme theme) {
        // Runs first, so the typeface, title color, text and end icon below override what it set.
        super.bindItem(view, item, theme);
        boolean title = item.getType() == PopupItem.TYPE_TITLE;
        view.setTypeface(title ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // Only titles get the secondary color. Other rows keep the color the superclass gave them.
        if (title) {
            view.setTextColor(theme.getSecondaryTextColor());
        }
        if (item.getDescription() != null) {
            // The label and description share one TextView across two lines. start marks where the
            // description begins: a label "Sort" gives 4 characters plus the newline, so start is
            // 5, and only the text from there is drawn at 12sp in the secondary color.
            SpannableStringBuilder text = new SpannableStringBuilder(item.getLabel(activity)).append('\n');
            int start = text.length();
            text.append(item.getDescription());
            text.setSpan(new AbsoluteSizeSpan((int) DensityUtil.sp(activity, 12)), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ForegroundColorSpan(theme.getSecondaryTextColor()), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(text);
        }
        // 0 means no end icon. Setting it on every bind also clears an icon left from an earlier
        // bind of the same view, for example an unchecked checkable row.
        int end = 0;
        if (item.getType() == PopupItem.TYPE_CHECKABLE && item.isChecked()) {
            end = R.drawable.vector_multi_select_selected;
        } else if (item.getType() == PopupItem.TYPE_SUBMENU) {
            end = R.drawable.vector_arrow_drop_down;
        }
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, end, 0);
    }
}
