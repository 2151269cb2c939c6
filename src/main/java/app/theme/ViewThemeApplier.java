/*
 * Styles views by string tag. applyTheme casts the theme to ThemeBase, matches the tag against a
 * fixed list of keys, and colors the view according to its class, using colors and drawables read
 * from the theme. applyToolbar walks a toolbar's children and hands any tagged child back to
 * applyTheme with ThemeManager's current theme. applyTitleColor recolors every text and image view
 * under a view. applyTabLayout and tintSwitch build the tab and switch color sets. Every tag,
 * matched or not, is reported as handled.
 */
package app.theme;

import android.content.res.ColorStateList;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import audio.mediaplayer.ipod.musicplayer.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.prisario.appwall.AppWallAnimLayout;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.CustomFloatingActionButton2;
import com.prisario.music.view.CustomImageMenu;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.video.view.PatternLockView;

import app.ui.util.DrawableUtils;

import app.ui.util.ColorUtils;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

import util.DensityUtil;
import util.DrawableUtil;
import util.ViewUtils;

public class ViewThemeApplier implements BindingCallback {

    /**
     * Unselected tab text uses the title text color, and the selected tab and the indicator use
     * the primary color. Each view under the TabLayout's first child gets a selector built from 0
     * and the pressed color. The loop is skipped when that first child is not a ViewGroup.
     */
    private void applyTabLayout(TabLayout tabLayout, Theme theme) {
        int selectedColor = theme.getPrimaryColor();
        tabLayout.setTabTextColors(theme.getTitleTextColor(), selectedColor);
        tabLayout.setSelectedTabIndicatorColor(selectedColor);
        View tabContainer = tabLayout.getChildAt(0);
        if (tabContainer instanceof ViewGroup) {
            ViewGroup tabContainerGroup = (ViewGroup) tabContainer;
            for (int i = 0; i < tabContainerGroup.getChildCount(); i++) {
                View tabChild = tabContainerGroup.getChildAt(i);
                ViewUtils.setBackground(tabChild, ColorUtils.createSelector(0, theme.getPressedColor()));
            }
        }
    }

    /**
     * The theme must be a ThemeBase, or the first cast throws ClassCastException. Several branches
     * cast the view without checking, so the view must match its tag: ViewGroup for "toolbar",
     * TabLayout for "tabLayout", TextView for "emptyButton2" and ImageView for
     * "Setting_Arrow_Right". The image menu tags need a CustomImageMenu and "containerBackground"
     * needs a FrameLayout. Every path returns true.
     */
    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        ThemeBase themeBase = (ThemeBase) theme;
        if ("activityBackgroundColor".equals(tag)) {
            // Returns the theme's image or its gradient, depending on the theme name.
            ViewUtils.setBackground(view, themeBase.createBackgroundDrawable());
            return true;
        } else if ("titleBackgroundColor".equals(tag)) {
            // Color 0 is fully transparent.
            view.setBackgroundColor(0);
            return true;
        } else if ("mainControlColor".equals(tag)) {
            ViewUtils.setBackground(view, themeBase.getMainControlDrawable());
            return true;
        } else if ("toolbar".equals(tag)) {
            // The first color passed (title text) tints icons and text. The second (pressed color)
            // goes into each child's oval selector background.
            applyToolbar((ViewGroup) view, themeBase.getTitleTextColor(), themeBase.getPressedColor());
            return true;
        } else if ("toolbarSetting".equals(tag)) {
            // Only AppWallAnimLayout views are recolored; views of any other class are left as
            // they are.
            if (view instanceof AppWallAnimLayout) {
                applyTitleColor(view, themeBase.getTitleTextColor());
            }
            return true;
        } else if ("titleDriverColor".equals(tag)) {
            // 10% black on dark themes and 10% white otherwise, the same pair getDividerColor
            // returns.
            view.setBackgroundColor(themeBase.isDark() ? 0x1a000000 : 0X1affffff);
            return true;
        } else if ("tabLayout".equals(tag)) {
            applyTabLayout((TabLayout) view, themeBase);
            return true;
        } else if ("titleColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.getTitleTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeBase.getTitleTextColor());
            }
            return true;
        } else if ("themeColor".equals(tag)) {
            // PlayStateView is tested first, so it gets setColor even if it is also an ImageView
            // or a TextView.
            if (view instanceof PlayStateView) {
                ((PlayStateView) view).setColor(themeBase.getPrimaryColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeBase.getPrimaryColor());
            } else if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.getPrimaryColor());
            }
            return true;
        } else if ("itemTextColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.getItemTextColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeBase.getItemTextColor());
            }
            return true;
        } else if ("itemTextExtraColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.getItemTextExtraColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeBase.getItemTextExtraColor());
            }
            return true;
        } else if ("itemTextExtraColor2".equals(tag)) {
            // Dark themes use 0x8a000000 (138 of 255, about 54% black) instead of the extra item
            // color.
            int color = themeBase.isDark() ? 0x8a000000 : themeBase.getItemTextExtraColor();
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
            return true;
        } else if ("itemTextDisableColor".equals(tag)) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.getItemTextDisableColor());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeBase.getItemTextDisableColor());
            }
            return true;
        } else if ("itemBackground".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRectSelector(0, themeBase.getPressedColor()));
            return true;
        } else if ("itemEmptyColor".equals(tag)) {
            if (view instanceof ImageView) {
                ImageView imageView = (ImageView) view;
                // The filter multiplies each RGB channel by the given color. Dark themes use mid
                // grey 0xff8d8d8d. Other themes use white, whose 0x4D alpha the filter ignores, so
                // their colors stay unchanged apart from one added blue unit. setAlpha(0.3f) then
                // fades the whole view to 30%.
                imageView.setColorFilter(new LightingColorFilter(themeBase.isDark() ? 0xff8d8d8d : 0x4DFFFFFF, 1));
                imageView.setAlpha(0.3f);
            }
            return true;
        } else if ("settingBackgroundColor".equals(tag)) {
            // Dark themes get 0x0F (15 of 255, about 6%) black; other themes stay transparent.
            view.setBackgroundColor(themeBase.isDark() ? 0x0F000000 : 0);
            return true;
        } else if ("settingLumpBackgroundColor".equals(tag)) {
            // Corners of 6dp. Dark themes get opaque white and others get 0x0f (about 6%) white.
            int radius = DensityUtil.dp2px(view.getContext(), 6.0F);
            int color = themeBase.isDark() ? 0xffffffff : 0x0fffffff;
            ViewUtils.setBackground(view, DrawableUtil.createRoundRect(radius, color));
            return true;
        } else if ("recyclerIndexBar".equals(tag)) {
            if (view instanceof RecyclerIndexBar) {
                RecyclerIndexBar indexBar = (RecyclerIndexBar) view;
                // On dark themes both the bar color and the selected text color are black, with
                // alpha 0x0d and 0x8a. On other themes both are white with the same alphas. The
                // third argument is always the primary color.
                int inColor = theme.isDark() ? 0x0d000000 : 0x0dffffff;
                int selectedTextColor = !theme.isDark() ? 0x8affffff : 0x8a000000;
                indexBar.setColors(inColor, selectedTextColor, themeBase.getPrimaryColor());
            }
            return true;
        } else if ("recyclerDividerColor".equals(tag)) {
            // Handled without any change to the view.
            return true;
        } else if ("imageButton".equals(tag)) {
            // The background is set on any view, but only ImageViews get the item text color tint.
            ViewUtils.setBackground(view, DrawableUtil.createOvalSelector(0, themeBase.getPressedColor()));
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeBase.getItemTextColor()));
            }
            return true;
        } else if ("imageButtonRect".equals(tag)) {
            ViewUtils.setBackground(view, DrawableUtil.createRectSelector(0, themeBase.getPressedColor()));
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(themeBase.getItemTextColor()));
            }
            return true;
        } else if ("emptyButton2".equals(tag)) {
            TextView textView = (TextView) view;
            textView.setTextColor(themeBase.getPrimaryColor());
            TextViewCompat.setCompoundDrawableTintList(textView, ColorStateList.valueOf(themeBase.getPrimaryColor()));
            // The call passes a 100dp radius, two zeros, the primary color at alpha 0x25 (37 of
            // 255, about 15%), and the pressed color.
            int roundSize = DensityUtil.dp2px(view.getContext(), 100.0F);
            ViewUtils.setBackground(view, DrawableUtil.createRoundSelector(roundSize, 0, 0,
                    ColorUtils.withAlpha(themeBase.getPrimaryColor(), 0x25), themeBase.getPressedColor()));
            return true;
        } else if ("locationView".equals(tag)) {
            // A view that is not an ImageView returns here, before the background is set.
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(themeBase.getPrimaryColor());
            } else {
                return true;
            }
            ViewUtils.setBackground(view, DrawableUtil.createOvalSelector(themeBase.isDark() ?
                    0x1a000000 : 0X1affffff, 0));
            return true;
        } else if ("floatingButton".equals(tag)) {
            // The two checks are separate ifs, not else-if, so a view of both classes gets both
            // treatments. The ripple 0x33ffffff is 20% white.
            if (view instanceof CustomFloatingActionButton) {
                ((CustomFloatingActionButton) view).setNormalColor(themeBase.getPrimaryColor());
            }
            if (view instanceof CustomFloatingActionButton2) {
                FloatingActionButton fab = (CustomFloatingActionButton2) view;
                fab.setBackgroundTintList(ColorStateList.valueOf(themeBase.getPrimaryColor()));
                fab.setRippleColor(0X33ffffff);
            }
            return true;
        } else if ("shadowMark".equals(tag)) {
            view.setBackgroundResource(audio.mediaplayer.ipod.musicplayer.R.drawable.title_shadow_mark);
            return true;
        } else if ("artistHeaderTextColor".equals(tag)) {
            // Dark themes force opaque white text; other themes use the item text color.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(themeBase.isDark() ? 0XFFFFFFFF : themeBase.getItemTextColor());
            }
            return true;
        } else if ("lockview".equals(tag)) {
            // Idle dots use the item text color. Both state colors and the connecting line use the
            // primary color.
            if (view instanceof PatternLockView) {
                PatternLockView lockView = (PatternLockView) view;
                lockView.setDefaultColor(themeBase.getItemTextColor());
                lockView.setStateColors(themeBase.getPrimaryColor(), themeBase.getPrimaryColor());
                lockView.setLineColor(themeBase.getPrimaryColor());
            }
            return true;
        } else if ("selectBox".equals(tag)) {
            // These alpha levels feed the check box and radio button cases: 0x66 (40%), 0x99 (60%)
            // and 0x4d (30%). They are black on dark themes and white otherwise. The ImageView
            // case uses the theme's item colors instead.
            int normalColor = themeBase.isDark() ? 0X66000000 : 0x66ffffff;
            int checkedColor = themeBase.isDark() ? 0x99000000 : 0x99ffffff;
            int disableColor = themeBase.isDark() ? 0x4d000000 : 0x4dffffff;
            if (view instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) view,
                        ColorUtils.createStateColorList(themeBase.getItemTextExtraColor(),
                                themeBase.getPrimaryColor(), themeBase.getItemTextDisableColor()));
                return true;
            } else if (view instanceof AppCompatCheckBox) {
                ((AppCompatCheckBox) view).setTextColor(checkedColor);
                CompoundButtonCompat.setButtonTintList((AppCompatCheckBox) view,
                        ColorUtils.createCheckedColorList(normalColor, themeBase.getPrimaryColor(), disableColor));
                return true;
            } else if (view instanceof AppCompatRadioButton) {
                CompoundButtonCompat.setButtonTintList((AppCompatRadioButton) view,
                        ColorUtils.createCheckedColorList(normalColor, themeBase.getPrimaryColor(), disableColor));
                return true;
            } else if (view instanceof SwitchCompat) {
                // The unchecked thumb is light grey: 0xffd0d0d0 on dark themes and 0xffd4d4d4
                // otherwise.
                int itemNormalColor = themeBase.isDark() ? 0Xffd0d0d0 : 0xffd4d4d4;
                tintSwitch((SwitchCompat) view, themeBase.getPrimaryColor(), itemNormalColor);
                return true;
            }
            // Views of any other class are left unchanged.
            return true;
        } else if ("loadingProgressBar".equals(tag)) {
            if (view instanceof ProgressBar) {
                // -0x1000000 is 0xFF000000, opaque black, used on dark themes. -1 is 0xFFFFFFFF,
                // opaque white, used otherwise. A bar without an indeterminate drawable is
                // skipped.
                Drawable drawable = ((ProgressBar) view).getIndeterminateDrawable();
                if (drawable != null) {
                    DrawableUtils.setTintList(drawable,
                            ColorStateList.valueOf(themeBase.isDark() ? -0x1000000 : -1));
                }
            }
            return true;
        } else if ("Setting_Arrow_Right".equals(tag)) {
            // Uses the same state color list as the "selectBox" ImageView case.
            ImageViewCompat.setImageTintList((ImageView) view,
                    ColorUtils.createStateColorList(themeBase.getItemTextExtraColor(),
                            themeBase.getPrimaryColor(), themeBase.getItemTextDisableColor()));
            return true;
        } else if ("imageMenuLeft".equals(tag)) {
            ((CustomImageMenu) view).setThumbBgDrawableByIndex(themeBase, 0);
            // The four image menu tags pass indices 0, 1, 2 and 3, for left, top, right and bottom
            // in that order.
            return true;
        } else if ("imageMenuTop".equals(tag)) {
            ((CustomImageMenu) view).setThumbBgDrawableByIndex(themeBase, 1);
            return true;
        } else if ("imageMenuRight".equals(tag)) {
            ((CustomImageMenu) view).setThumbBgDrawableByIndex(themeBase, 2);
            return true;
        } else if ("imageMenuBottom".equals(tag)) {
            ((CustomImageMenu) view).setThumbBgDrawableByIndex(themeBase, 3);
            return true;
        } else if ("imageBottomControl".equals(tag)) {
            ((CustomImageMenu) view).setThumbBgDrawable(themeBase);
            return true;
        } else if ("containerBackground".equals(tag)) {
            // Needs at least two ids: index 0 becomes the background and index 1 the FrameLayout's
            // foreground.
            int[] backgroundIds = themeBase.getContainerBackgroundIds();
            view.setBackgroundResource(backgroundIds[0]);
            ((FrameLayout) view).setForeground(view.getResources().getDrawable(backgroundIds[1]));
            return true;
        } else {
            // Unknown tags are still reported as handled.
            return true;
        }
    }

    /**
     * Walks the toolbar's children depth-first. The first color tints text, icons and compound
     * drawables. The second goes into an oval selector built from 0 and that color.
     * ActionMenuItemView is tested before TextView because it is itself a TextView; in the other
     * order a menu item's icon would not be tinted.
     */
    public void applyToolbar(ViewGroup viewGroup, int primaryColor, int titleColor) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            // Tagged children use ThemeManager's current theme, not the two colors passed in. A
            // child tagged "toolbar" starts a new walk through applyTheme.
            if (view.getTag() != null) {
                // Tagged children are themed by their tag and not walked into.
                applyTheme(ThemeManager.getInstance().getCurrentTheme(), view.getTag(), view);
                continue;
            } else if (view instanceof ImageButton) {
                ViewUtils.setBackground(view, DrawableUtil.createOvalSelector(0, titleColor));
                ((ImageButton) view).setColorFilter(new LightingColorFilter(primaryColor, 1));
            } else if (view instanceof ImageView) {
                ViewUtils.setBackground(view, DrawableUtil.createOvalSelector(0, titleColor));
                ((ImageView) view).setColorFilter(new LightingColorFilter(primaryColor, 1));
            } else if (view instanceof ActionMenuItemView) {
                ViewUtils.setBackground(view, DrawableUtil.createOvalSelector(0, titleColor));
                ActionMenuItemView menuItem = (ActionMenuItemView) view;
                menuItem.setTextColor(primaryColor);
                // Index 0 of getCompoundDrawables() is the left drawable. Setting it back with
                // three nulls clears the top, right and bottom drawables.
                Drawable drawable = menuItem.getCompoundDrawables()[0];
                if (drawable != null) {
                    drawable.setColorFilter(new LightingColorFilter(primaryColor, 1));
                    menuItem.setCompoundDrawables(drawable, null, null, null);
                }
            } else if (view instanceof TextView) {
                ViewUtils.setBackground(view, DrawableUtil.createOvalSelector(0, titleColor));
                Log.d("TAG", "applyToolbar: ");
                ((TextView) view).setTextColor(primaryColor);
            }
            // Untagged groups of any class are walked with the same two colors, so nested
            // containers are themed as well.
            if (view instanceof ViewGroup) {
                applyToolbar((ViewGroup) view, primaryColor, titleColor);
            }
        }
    }

    /**
     * 为switch上色
     *
     * @param color      颜色
     * @param defaltIcon 未选中状态的图标颜色
     */
    public void tintSwitch(SwitchCompat switchButton, int color, int defaltIcon) {
        // The thumb is the given color when checked and defaltIcon otherwise. The track uses the
        // same two colors at alpha 0x4d (about 30%).
        int checkedBg = ColorUtils.withAlpha(color, 0x4d);
        int defaltBg = ColorUtils.withAlpha(defaltIcon, 0x4d);
        // The empty state set matches every state, so it must come last. ColorStateList takes the
        // first match, so if the empty set came first the checked color would never apply.
        int[][] checkedStates = new int[][]{{android.R.attr.state_checked}, new int[]{}};
        int[] checkedColors = new int[]{color, defaltIcon};
        DrawableUtils.setTintList(switchButton.getThumbDrawable(), new ColorStateList(checkedStates, checkedColors));
        int[] checkedBgColors = new int[]{checkedBg, defaltBg};
        DrawableUtils.setTintList(switchButton.getTrackDrawable(), new ColorStateList(checkedStates, checkedBgColors));
    }

    /**
     * Recolors a single view, or every descendant of a plain ViewGroup. A view tagged "ignore" is
     * skipped together with its subtree.
     */
    public void applyTitleColor(View view, int titleColor) {
        if ("ignore".equals(view.getTag())) {
            return;
        }
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(titleColor);
        } else if (view instanceof Button) {
            ((Button) view).setTextColor(titleColor);
        } else if (view instanceof ImageView) {
            // An ImageView that is its parent's first child keeps its colors. The parent must be a
            // ViewGroup, or this cast fails.
            if (!view.equals(((ViewGroup) view.getParent()).getChildAt(0))) {
                ((ImageView) view).setColorFilter(titleColor);
            }
        } else if (view instanceof EditText) {
            ((EditText) view).setTextColor(titleColor);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                applyTitleColor(viewGroup.getChildAt(i), titleColor);
            }
        }
    }
}
