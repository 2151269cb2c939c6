/*
 * Styles bottom sheet dialogs from the current theme's sheet colours by matching each view's tag
 * string in applyTheme. Each recognised tag picks colours by view type: TextViews get text
 * colours, ImageViews get tints, ListViews get dividers, and EditTexts get text, hint, highlight
 * and background tints. The method returns true for every listed tag, even when the view type
 * matches no branch, and false for any other tag. The background drawable is the theme's sheet
 * background, read from ThemeManager on each call.
 */
package dialog;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;

import theme.Theme;
import app.theme.ThemeManager;
import app.ui.util.ColorUtils;
import util.DrawableUtil;
import util.ViewUtils;

import androidx.core.graphics.drawable.DrawableCompat;

public abstract class ColorThemedDialog extends MusicDialogBase {

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getSheetBackground();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("dialogTitle".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetTextColor());
                // Only clickable title views get a pressed selector, whose normal colour 0 leaves
                // the resting background transparent; ImageViews get a circular selector instead.
                if (view.isClickable())
                    ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getSheetPressedColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSheetTextColor()));
                if (view.isClickable())
                    ViewUtils.setBackground(view, DrawableUtil.createCircleSelector(0, theme.getSheetPressedColor()));
            }
            return true;
        } else if ("dialogMessage".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetMessageColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSheetMessageColor()));
            }
            return true;
        } else if ("dialogMessageColor2".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetMessageColor());
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSheetMessageColor()));
            }
            return true;
        } else if ("dialogButton".equals(tag)) {
            // Buttons take the accent colour for text plus the pressed selector; a non-TextView
            // with this tag is left unchanged but still counts as handled.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getAccentColor());
                ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getSheetPressedColor()));
            }
            return true;
        } else if ("dialogBottomItemBackground".equals(tag)) {
            // Here ImageViews are tinted through setColorFilter rather than a tint list, and only
            // TextViews receive the selector background.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetTextColor());
                ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getSheetPressedColor()));
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(theme.getSheetTextColor());
            }
            return true;
        } else if ("dialogItemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getSheetPressedColor()));
            return true;
        } else if ("dialogDividerColor".equals(tag)) {
            // A ListView gets the divider colour as its divider drawable; any other view is
            // painted in that colour as its whole background.
            if (view instanceof ListView) {
                ((ListView) view).setDivider(new ColorDrawable(theme.getSheetDividerColor()));
            } else {
                view.setBackgroundColor(theme.getSheetDividerColor());
            }
            return true;
        } else if ("dialogItem".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(theme.getSheetTextColor());
                if (view.isClickable())
                    ViewUtils.setBackground(view, DrawableUtil.createSelector(0, theme.getSheetPressedColor()));
            } else if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(theme.getSheetTextColor()));
                if (view.isClickable())
                    ViewUtils.setBackground(view, DrawableUtil.createCircleSelector(0, theme.getSheetPressedColor()));
            }
            return true;
        } else if ("dialogSelectBox".equals(tag)) {
            // ImageViews get a selected-state tint from the message and accent colours; an
            // AppCompatCheckBox gets a button tint built from the sheet text, accent and message
            // colours, in that argument order.
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createSelectedColors(theme.getSheetMessageColor(), theme.getAccentColor()));
            } else if (view instanceof AppCompatCheckBox) {
                int normalColor = theme.getSheetTextColor();
                int checkedColor = theme.getSheetMessageColor();
                CompoundButtonCompat.setButtonTintList((AppCompatCheckBox) view, ColorUtils.createCheckBoxColors(normalColor, theme.getAccentColor(), checkedColor));
            }
            return true;
        } else if ("dialogEditText".equals(tag)) {
            // Views with this tag that are not EditTexts are left untouched but still return true.
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getSheetTextColor());
                editText.setHintTextColor(theme.getSheetMessageColor());
                // The highlight is derived from the accent colour through ColorUtils.setAlphaComponent with 77.
                editText.setHighlightColor(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getAccentColor(), 77));
                Drawable drawable = editText.getBackground();
                // The background is wrapped with DrawableCompat before tinting so the
                // focus-dependent tint list also applies on older platform versions; views without
                // a background keep none.
                if (drawable != null) {
                    drawable = DrawableCompat.wrap(drawable);
                    DrawableCompat.setTintList(drawable, ColorUtils.createFocusedColors(theme.getSheetMessageColor(), theme.getAccentColor()));
                    ViewUtils.setBackground(editText, drawable);
                }
            }
            return true;
        }
        return false;
    }
}
