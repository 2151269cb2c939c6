package theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import skin.BindingUtils;
import util.AppContext;

/**
 * A skin of the app. Each theme of app.theme gives its own colours and drawables; the colours of
 * text, hints, dividers, pressed states and dialogs follow from them here. isDark() means that the
 * theme's content is dark, drawn on a light background.
 */
public abstract class Theme {

    public abstract boolean isAvailable(Context context);

    /** 99 for the dark mode theme, 1 for the others. */
    public abstract int getType();

    public abstract int getPrimaryColor();

    public abstract int getTitleColor();

    public abstract int getAccentColor();

    public abstract int getSecondaryColor();

    public abstract int getShadowColor();

    public abstract boolean isDark();

    public abstract boolean isDarkTheme();

    public abstract boolean isLight();

    public abstract boolean isNightMode();

    public abstract boolean supportsBlur();

    public abstract Drawable createBackgroundDrawable();

    public abstract Drawable createTabDrawable();

    public abstract Drawable createCornerDrawable();

    public abstract Drawable getPopupBackground();

    public abstract Drawable getMainControlDrawable();

    /** Whether icons take the theme colour; a theme that keeps them plain says so. */
    public boolean isTinted() {
        return true;
    }

    /** The solid colour behind the content, where no drawable is used. */
    public int getBackgroundColor() {
        return isDark() ? 0xfff5f5f5 : 0xff212121;
    }

    // ---- the theme colour

    public int getThemeColor() {
        return getPrimaryColor();
    }

    public int getColor() {
        return getPrimaryColor();
    }

    public int getTintColor() {
        return getPrimaryColor();
    }

    public int getHighlightColor() {
        return getPrimaryColor();
    }

    public int getPlayingColor() {
        return getPrimaryColor();
    }

    public int getSelectorColor() {
        return getPrimaryColor();
    }

    public int getItemSelectColor() {
        return getPrimaryColor();
    }

    public int getItemSelectExtraColor() {
        return BindingUtils.getSecondaryTextColor(getPrimaryColor());
    }

    public int getToolbarPrimaryColor() {
        return getPrimaryColor();
    }

    /** The preset colour of the theme, which the chosen accent colour may have replaced. */
    public int getToolbarColor() {
        return getTitleColor();
    }

    public int getDialogButtonTextColor() {
        return getPrimaryColor();
    }

    // ---- text

    public int getTextColor() {
        return BindingUtils.getTextColor(isDark());
    }

    public int getPrimaryTextColor() {
        return getTextColor();
    }

    public int getItemTextColor() {
        return getTextColor();
    }

    public int getTitleTextColor() {
        return getTextColor();
    }

    public int getInputTextColor() {
        return getTextColor();
    }

    public int getEditTextColor() {
        return getTextColor();
    }

    public int getIconColor() {
        return getTextColor();
    }

    public int getButtonTextColor() {
        return getTextColor();
    }

    public int getSheetTextColor() {
        return getTextColor();
    }

    public int getDialogTextColor() {
        return getTextColor();
    }

    public int getPopupItemColor() {
        return getTextColor();
    }

    public int getSecondaryTextColor() {
        return BindingUtils.getSecondaryTextColor(getTextColor());
    }

    public int getItemTextExtraColor() {
        return getSecondaryTextColor();
    }

    public int getSubtitleColor() {
        return getSecondaryTextColor();
    }

    public int getArtistColor() {
        return getSecondaryTextColor();
    }

    public int getNormalColor() {
        return getSecondaryTextColor();
    }

    public int getSecondaryTitleColor() {
        return getSecondaryTextColor();
    }

    public int getToolbarSecondaryColor() {
        return getSecondaryTextColor();
    }

    public int getSheetMessageColor() {
        return getSecondaryTextColor();
    }

    public int getDialogMessageColor() {
        return getSecondaryTextColor();
    }

    /** Hints and disabled items: the content colour at half strength. */
    public int getHintColor() {
        return BindingUtils.withAlpha(getTextColor(), 0x80);
    }

    public int getInputHintColor() {
        return getHintColor();
    }

    public int getItemTextDisableColor() {
        return getHintColor();
    }

    // ---- lines and pressed states, drawn in the content colour

    public int getDividerColor() {
        return BindingUtils.withAlpha(getTextColor(), 0x1a);
    }

    /** Whether the theme draws divider lines at all, i.e. its divider colour shows. */
    public boolean isDividerVisible() {
        return (getDividerColor() >>> 24) != 0;
    }

    public int getSheetDividerColor() {
        return getDividerColor();
    }

    public int getDialogDividerColor() {
        return getDividerColor();
    }

    public int getBorderColor() {
        return getDividerColor();
    }

    public int getEditBackground() {
        return getDividerColor();
    }

    public int getTrackColor() {
        return BindingUtils.withAlpha(getTextColor(), 0x33);
    }

    public int getPressedColor() {
        return BindingUtils.withAlpha(getTextColor(), 0x26);
    }

    public int getRippleColor() {
        return getPressedColor();
    }

    public int getSheetPressedColor() {
        return getPressedColor();
    }

    public int getDialogPressedColor() {
        return getPressedColor();
    }

    public int getDialogButtonPressedColor() {
        return getPressedColor();
    }

    // ---- light or dark

    public boolean isLightTheme() {
        return isDark();
    }

    public boolean isDayTheme() {
        return isDark();
    }

    public boolean isLightBackground() {
        return isDark();
    }

    public boolean isPressedDark() {
        return isDark();
    }

    public boolean isSheetLightStyle() {
        return isDark();
    }

    /** The content is laid over the theme's picture and lets it show through (it can blur it). */
    public boolean isTranslucent() {
        return supportsBlur();
    }

    /** Whether the status bar takes dark icons, as on a light background. */
    public boolean isCheckMode() {
        return isDark();
    }

    /** Whether the status bar is left transparent over the theme's own background. */
    public boolean isEnabledMode() {
        return getType() != 99;
    }

    /** Whether the search plate shows no background, as over a picture or gradient. */
    public boolean isPlateTransparent() {
        return !isDark();
    }

    // ---- backgrounds

    public int getWindowBackground() {
        return getBackgroundColor();
    }

    public int getBaseColor() {
        return getBackgroundColor();
    }

    /** Room under the content for the system navigation bar. */
    public int getBottomInset() {
        Resources res = AppContext.getInstance().getContext().getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public Drawable getBackgroundDrawable() {
        return createBackgroundDrawable();
    }

    public Drawable getMenuBackground() {
        return createBackgroundDrawable();
    }

    public Drawable getDialogBackground() {
        return getPopupBackground();
    }

    public Drawable getSheetBackground() {
        return getPopupBackground();
    }
}
