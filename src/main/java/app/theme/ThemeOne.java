/*
 * Provides a constant theme preset extending ThemeBase. Its constructor sets only primaryColor and
 * themeName. The overrides return literal resource ids, names and ints that do not vary between
 * calls.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeOne extends ThemeBase {
    public ThemeOne() {
        this.primaryColor = -16715680;
        // drawableIds is not assigned here, so the field keeps whatever ThemeBase gives it.
        // getDrawableIds still returns the _01 pair.
        this.themeName = "theme_one";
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
        return "image_menu_01_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // The same name fills all four slots and also serves as the bottom control background. As
        // plain strings, these are not checked by the compiler.
        return new String[]{"image_menu_01_left", "image_menu_01_left", "image_menu_01_left", "image_menu_01_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -14606047;
    }

    @Override
    public int getEndColor() {
        // Identical to getStartColor.
        return -14606047;
    }

    @Override
    public int[] getPalette() {
        // Builds a fresh array on each call holding primaryColor twice.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_01, R.drawable.rotate_indicator_on_01};
    }

    @Override
    public int getAccentColor() {
        return -15921907;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_01;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_01;
    }

    @Override
    public String getThemeName() {
        // Duplicates the constructor's themeName literal, so renaming needs both edits.
        return "theme_one";
    }

    @Override
    public int getVolumeTextColor() {
        return 1308622847;
    }

    @Override
    public boolean isMenuIconCentered() {
        return true;
    }

    @Override
    public int getTitleColor() {
        // Equal to the constructor's primaryColor literal, kept as a separate copy.
        return -16715680;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
