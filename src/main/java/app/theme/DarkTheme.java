/*
 * Theme variant of type 99. Some of its values come from fields inherited from ThemeBase, which
 * ThemeManager.loadTheme fills from preferences, and the rest are fixed here.
 * ThemeManager.saveTheme reads these getters to write the preferences back, so the field each
 * getter returns decides what is persisted and restored. Equality and hashing rest on primaryColor
 * alone.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import audio.mediaplayer.ipod.musicplayer.R;

import util.DrawableUtil;

import util.AppContext;
import util.StringUtils;

public class DarkTheme extends ThemeBase {
    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public Drawable createBackgroundDrawable() {
        // Uses the same fixed color as createTabDrawable.
        return new ColorDrawable(-14540254);
    }

    @Override
    public boolean isTinted() {
        return false;
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_01;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_01_bg, R.drawable.container_01_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        // Backed by subtitle, which loadTheme reads from the bottom-control key and defaults to
        // the first menu name.
        return subtitle;
    }

    @Override
    public String[] getMenuBackgroundNames() {
        return textLabels;
    }

    @Override
    public int getMenuIconColor() {
        return secondaryColor;
    }

    @Override
    public int getBackgroundColor() {
        return -13816531;
    }

    @Override
    public int getStartColor() {
        return -13816531;
    }

    @Override
    public int getEndColor() {
        return -13816531;
    }

    @Override
    public int[] getPalette() {
        return new int[]{primaryColor, primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return drawableIds;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }

    @Override
    public int getSecondaryColor() {
        // Returns iconId, which saveTheme stores under the album-resource key and loadTheme reads
        // back into iconId.
        return iconId;
    }

    @Override
    public int getSkinTitleResId() {
        return 0;
    }

    @Override
    public String getThemeName() {
        return themeName;
    }

    @Override
    public Drawable getPopupBackground() {
        // Loaded through the application context held by AppContext; createCornerDrawable returns
        // the same resource.
        return DrawableUtil.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public int getVolumeTextColor() {
        // This is a constant, so saveTheme always stores this value under the volume text color
        // key for this type.
        return 1308622847;
    }

    @Override
    public boolean isMenuIconCentered() {
        // Backed by darkMode, which is saved and restored under the menu-center-draw key.
        return darkMode;
    }

    @Override
    public boolean isLight() {
        return true;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DarkTheme)) {
            return false;
        }
        final DarkTheme that = (DarkTheme) o;
        // Only primaryColor is compared, so two instances with different names or resources but
        // the same color count as equal.
        return StringUtils.equal(primaryColor, that.primaryColor);
    }

    @Override
    public int getType() {
        // loadTheme checks for 99 to rebuild this class from preferences, and switchDarkMode
        // requests it through copyWithType.
        return 99;
    }

    @Override
    public int getTitleColor() {
        return titleColor;
    }

    @Override
    public int hashCode() {
        // Uses primaryColor directly, the same field that equals compares.
        return primaryColor;
    }

    @Override
    public Drawable createCornerDrawable() {
        return DrawableUtil.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg_night);
    }

    @Override
    public boolean supportsBlur() {
        return false;
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public String toString() {
        return "DarkTheme{" +
                "themeColor=" + primaryColor +
                '}';
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public Drawable createTabDrawable() {
        return new ColorDrawable(-14540254);
    }
}
