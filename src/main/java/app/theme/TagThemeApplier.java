/*
 * Applies theme colors to views by matching a tag string against five fixed keys. Each key checks
 * the view's class before casting, so a view of another class is left unchanged while the tag
 * still counts as handled. Any other tag returns false.
 */
package app.theme;

import android.graphics.LightingColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.view.index.RecyclerLocationView;

import app.ui.util.ColorUtils;

import theme.BindingCallback;
import skin.BindingUtils;
import theme.Theme;

import util.EditTextUtils;
import util.ViewUtils;

public class TagThemeApplier implements BindingCallback {
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final TagThemeApplier instance = new TagThemeApplier();

    /**
     * Returns true for each of the five tags even when the view is not the expected class, and
     * false otherwise. A null tag also returns false, because each comparison calls equals on the
     * string literal.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("TAG_RECYCLER_LOCATION".equals(tag)) {
            // LightingColorFilter multiplies each pixel's RGB channels by the primary color's
            // channels, so white areas take the primary color and black stays black. The add value
            // 1 only raises the blue channel by one.
            if (view instanceof RecyclerLocationView) {
                ((RecyclerLocationView) view)
                        .setColorFilter(new LightingColorFilter(theme.getPrimaryColor(), 1));
            }
            return true;
        } else if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                // Unselected tabs use the disabled item text color, and the selected tab uses the
                // item text color.
                tabLayout.setTabTextColors(theme.getItemTextDisableColor(), theme.getItemTextColor());
                tabLayout.setSelectedTabIndicatorColor(theme.getPrimaryColor());
                // Each child of the TabLayout's first child gets a selector built from 0 and the
                // pressed color. The loop is skipped when that first child is not a ViewGroup.
                View tabContainer = tabLayout.getChildAt(0);
                if (tabContainer instanceof ViewGroup) {
                    ViewGroup tabContainerGroup = (ViewGroup) tabContainer;
                    for (int i = 0; i < tabContainerGroup.getChildCount(); i++) {
                        View tabChild = tabContainerGroup.getChildAt(i);
                        ViewUtils.setBackground(tabChild, ColorUtils.createSelector(0, theme.getPressedColor()));
                    }
                }
            }

            return true;
        } else if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            // Claims the divider tag without changing the view.
            return true;
        } else if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextUtils.applyColors((EditText) view, theme.getDialogTextColor(), theme.getPrimaryColor());
            }
            return true;
        } else if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(BindingUtils.getTextColor(theme.isDark()));
                // The hint is the text color with alpha argument 0x80 (128 of 255, about half).
                // The selection highlight is the primary color with 0x4d (77 of 255, about 30%).
                editText.setHintTextColor(ColorUtils.withAlpha(BindingUtils.getTextColor(theme.isDark()), 0x80));
                editText.setHighlightColor(ColorUtils.withAlpha(theme.getPrimaryColor(), 0x4d));
            }
            return true;
        }
        return false;
    }
}
