/*
 * Applies theme colours to views according to the tag each view carries. applyTheme handles
 * toolbar, tab layout, recycler divider and two edit text tags. It returns true for any of these,
 * even when the view's type does not match and nothing changes, and false for any other tag.
 * applyThemeToChildren walks a view group depth-first. It gives image buttons, image views, action
 * menu items and text views the theme's text colour and a pressed-state background.
 */
package ui;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.google.android.material.tabs.TabLayout;

import decoration.DividerDecoration;
import com.prisario.music.view.GridSpacingItemDecoration;

import app.ui.util.ColorUtils;

import theme.BindingCallback;
import skin.BindingUtils;
import theme.Theme;

import util.DensityUtil;
import util.DrawableUtil;
import util.EditTextUtils;
import util.ViewUtils;

public class ThemeTinter implements BindingCallback {
    /**
     * A single shared instance; the class has no instance fields.
     */
    public static final ThemeTinter instance = new ThemeTinter();

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        // The view is cast without a check, so a view tagged "toolbar" must be a ViewGroup.
        if ("toolbar".equals(tag)) {
            applyThemeToChildren((ViewGroup) view, theme);
            return true;
        }
        if ("TAG_TAB_LAYOUT".equals(tag)) {
            if (view instanceof TabLayout) {
                TabLayout tabLayout = (TabLayout) view;
                int accentColor = theme.getAccentColor();
                tabLayout.setTabTextColors(theme.getTextColor(), accentColor);
                tabLayout.setSelectedTabIndicatorColor(accentColor);
                // The first child is taken as the tab strip. Each tab inside it gets a background
                // built from colour 0 and the theme's ripple colour.
                View child = tabLayout.getChildAt(0);
                if (child instanceof ViewGroup) {
                    ViewGroup tabStrip = (ViewGroup) child;
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        ViewUtils.setBackground(tabStrip.getChildAt(i), ColorUtils.createBackground(0, theme.getRippleColor()));
                    }
                }
            }
            return true;
        }
        if ("TAG_RECYCLER_DIVIDER".equals(tag)) {
            if (view instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) view;
                // The previous divider is stored as a view tag under id_recycler_divider and
                // removed first, so theming again replaces it instead of adding a second
                // decoration.
                RecyclerView.ItemDecoration oldDivider = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
                if (oldDivider != null) {
                    recyclerView.removeItemDecoration(oldDivider);
                }
                RecyclerView.ItemDecoration divider;
                // Grids get 2dp item spacing. Other layouts get a size-1 divider with a 16dp
                // margin, drawn in the secondary text colour.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    divider = new GridSpacingItemDecoration(DensityUtil.dpToPx(recyclerView.getContext(), 2.0f));
                } else {
                    divider = new DividerDecoration.Builder(recyclerView.getContext())
                            .setMargin(DensityUtil.dpToPx(recyclerView.getContext(), 16.0f))
                            .setColor(theme.getSecondaryTextColor())
                            .setSize(1)
                            .build();
                }
                recyclerView.addItemDecoration(divider);
                recyclerView.setTag(R.id.id_recycler_divider, divider);
            }
            return true;
        }
        if ("TAG_DIALOG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditTextUtils.applyColors((EditText) view, theme.getEditTextColor(), theme.getAccentColor());
            }
            return true;
        }
        if ("TAG_EDIT_TEXT".equals(tag)) {
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                editText.setTextColor(theme.getTextColor());
                // The hint colour comes from the base colour through resolveTextColor, at alpha
                // 128 of 255 (about half). The selection highlight uses the accent colour at 77
                // (about 30 percent).
                editText.setHintTextColor(ColorUtils.withAlpha(BindingUtils.resolveTextColor(theme.getBaseColor()), 128));
                editText.setHighlightColor(ColorUtils.withAlpha(theme.getAccentColor(), 77));
            }
            return true;
        }
        return false;
    }

    public void applyThemeToChildren(ViewGroup parent, Theme theme) {
        // Read once and used as the second colour of every pressed-state background below.
        int windowBackground = theme.getWindowBackground();
        int count = parent.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = parent.getChildAt(i);
            // The first tagged child goes through applyTheme, and the loop then stops, so later
            // siblings at this level are not visited.
            if (child.getTag() != null) {
                applyTheme(theme, child.getTag(), child);
                break;
            }
            if (child instanceof AppCompatImageButton) {
                // LightingColorFilter(textColor, 1) multiplies each channel by the text colour and
                // adds 1 to blue. A white pixel, at 255 per channel, becomes about the text
                // colour.
                ViewUtils.setBackground(child, DrawableUtil.createPressedDrawable(0, windowBackground));
                ((AppCompatImageButton) child).setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
            } else if (child instanceof AppCompatImageView) {
                ViewUtils.setBackground(child, DrawableUtil.createPressedDrawable(0, windowBackground));
                ((AppCompatImageView) child).setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
            } else if (child instanceof ActionMenuItemView) {
                ViewUtils.setBackground(child, DrawableUtil.createPressedDrawable(0, windowBackground));
                ActionMenuItemView menuItem = (ActionMenuItemView) child;
                menuItem.setTextColor(theme.getTextColor());
                // Only the left compound drawable is tinted. Setting it back clears the top, right
                // and bottom drawables.
                Drawable icon = menuItem.getCompoundDrawables()[0];
                if (icon != null) {
                    icon.setColorFilter(new LightingColorFilter(theme.getTextColor(), 1));
                    menuItem.setCompoundDrawables(icon, null, null, null);
                }
            } else if (child instanceof AppCompatTextView) {
                ViewUtils.setBackground(child, DrawableUtil.createPressedDrawable(0, windowBackground));
                ((AppCompatTextView) child).setTextColor(theme.getTextColor());
            }
            // Nested groups are walked with the same rules after their own tinting.
            if (child instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) child, theme);
            }
        }
    }
}
