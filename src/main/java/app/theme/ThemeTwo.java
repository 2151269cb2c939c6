/*
 * Supplies a fixed theme preset as a ThemeBase subclass. The constructor seeds the shared
 * primaryColor, themeName and drawableIds fields. Each override then returns a constant resource
 * id, name or int, so results never vary between calls.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

/**
 * Theme named "theme_two". Unlike the other presets, isMenuIconCentered returns false.
 */
public class ThemeTwo extends ThemeBase {
    public ThemeTwo() {
        this.primaryColor = -338944;
        this.themeName = "theme_two";
        // getDrawableIds constructs the same pair again rather than returning this field, so keep
        // the two matching.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_02, R.drawable.rotate_indicator_on_02};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_02;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_02_bg, R.drawable.container_02_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        return "image_menu_02_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // One name repeated for all four positions, matching getBottomControlBackgroundName. Plain
        // strings are not validated against R at compile time.
        return new String[]{"image_menu_02_left", "image_menu_02_left", "image_menu_02_left", "image_menu_02_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -13153983;
    }

    @Override
    public int getStartColor() {
        return -13922459;
    }

    @Override
    public int getEndColor() {
        // Identical to getStartColor.
        return -13922459;
    }

    @Override
    public int[] getPalette() {
        // Allocates a new array on each call, with primaryColor in both entries, so changes by the
        // caller stay local.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_02, R.drawable.rotate_indicator_on_02};
    }

    @Override
    public int getAccentColor() {
        return -14589113;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_02;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_02;
    }

    @Override
    public String getThemeName() {
        // Repeats the constructor's themeName string. Renaming requires both edits.
        return "theme_two";
    }

    @Override
    public int getVolumeTextColor() {
        return -2130706433;
    }

    @Override
    public boolean isMenuIconCentered() {
        return false;
    }

    @Override
    public int getTitleColor() {
        // This is not the primaryColor value, so the title color is set separately from the
        // constructor's color.
        return -1024;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
