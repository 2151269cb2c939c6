/*
 * Dialog fragment base over BaseActivity that styles tagged views with the theme's dialog colours,
 * where the bottom sheet classes use sheet colours. onViewCreated hands the created view to
 * ThemeManager with this dialog as the callback. applyTheme answers per tag, returning true for
 * each of the eight tags it knows and false otherwise.
 */
package dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;

import app.ui.util.ColorUtils;
import util.DrawableUtil;
import util.EditTextUtils;
import util.ViewUtils;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

public abstract class ThemedBaseDialog extends BaseDialogFragment<BaseActivity> implements BindingCallback {

    @Override
    protected Drawable getBackgroundDrawable() {
        // Uses the dialog background, not the sheet background used by the bottom sheet classes.
        return ThemeManager.getInstance().getCurrentTheme().getDialogBackground();
    }

    @Override
    protected float getDimAmount() {
        // Half-strength dim behind the dialog.
        return 0.5f;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogMessageColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogMessageColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            // Only TextViews are styled, with accent text and a pressed selector in the dialog
            // pressed colour.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getDialogPressedColor()));
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getDialogPressedColor()));
            return true;
        } else if ("dialogItem".equals(tag)) {
            // Unlike ColorThemedDialog, clickable items get no selector here; only their colour
            // changes.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getDialogTextColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getDialogTextColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createSelectedColors(theme.getDialogMessageColor(), theme.getAccentColor()));
            } else if (view instanceof AppCompatCheckBox) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view;
                checkBox.setTextColor(theme.getDialogMessageColor());
                CompoundButtonCompat.setButtonTintList(checkBox, ColorUtils.createCheckedColors(theme.getDialogMessageColor(), theme.getAccentColor()));
            }
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // ListViews receive a divider drawable; any other view is filled with the divider
            // colour.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getDialogDividerColor()));
            } else {
                view.setBackgroundColor(theme.getDialogDividerColor());
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            // The cast is unchecked, so a view carrying this tag must be an EditText or the call
            // throws ClassCastException.
            EditTextUtils.setColors((EditText) view, theme.getDialogTextColor(), theme.getAccentColor());
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the overload without a Theme argument, whereas the sheet classes pass the current
        // theme explicitly.
        ThemeManager.getInstance().applyTheme(view, this);
    }
}
