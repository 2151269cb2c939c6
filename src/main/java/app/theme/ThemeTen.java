/*
 * Defines a fixed theme preset over ThemeBase. The constructor fills primaryColor, themeName and
 * drawableIds, and the overrides return constant resource ids, names and ints. Its drawable and
 * menu names use "010", while the skin title id uses "10".
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeTen extends ThemeBase {
    public ThemeTen() {
        this.primaryColor = -338944;
        this.themeName = "theme_ten";
        // The same two ids appear again in getDrawableIds, so both lists need editing together.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_010, R.drawable.rotate_indicator_on_010};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_010;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_010_bg, R.drawable.container_010_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        // An unchecked string. It uses the "010" form, like the drawable ids, and is also the name
        // used for all four menu slots.
        return "image_menu_010_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        return new String[]{"image_menu_010_left", "image_menu_010_left", "image_menu_010_left", "image_menu_010_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -4104649;
    }

    @Override
    public int getEndColor() {
        // Equal to getStartColor.
        return -4104649;
    }

    @Override
    public int[] getPalette() {
        // Gives primaryColor twice in a fresh array, so the caller owns the result.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_010, R.drawable.rotate_indicator_on_010};
    }

    @Override
    public int getAccentColor() {
        return -10736102;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_010;
    }

    @Override
    public int getSkinTitleResId() {
        // Uses "10", not "010" as the drawable names do.
        return R.string.skin_title_10;
    }

    @Override
    public String getThemeName() {
        // Duplicates the constructor's themeName value.
        return "theme_ten";
    }

    @Override
    public int getVolumeTextColor() {
        return 1728053247;
    }

    @Override
    public boolean isMenuIconCentered() {
        return true;
    }

    @Override
    public int getTitleColor() {
        // This differs from primaryColor, so the title does not follow the constructor's color.
        return -461568;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
