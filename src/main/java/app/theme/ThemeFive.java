/*
 * Defines a fixed theme preset on top of ThemeBase. The constructor fills the shared primaryColor,
 * themeName and drawableIds fields, and the overrides return constant ids, names and ints. It is
 * the only preset shown here whose four menu background names are all different.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeFive extends ThemeBase {
    public ThemeFive() {
        this.primaryColor = -338944;
        this.themeName = "theme_fives";
        // The same off/on pair is rebuilt in getDrawableIds, so edit both together.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_05, R.drawable.rotate_indicator_on_05};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_05;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_05_bg, R.drawable.container_05_fg};
    }

    /**
     * This name differs from every entry in getMenuBackgroundNames.
     */
    @Override
    public String getBottomControlBackgroundName() {
        return "image_menu_05_control";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // The entries go left, top, right and bottom, one name per position. The other presets
        // repeat a single name four times.
        return new String[]{"image_menu_05_left", "image_menu_05_top", "image_menu_05_right", "image_menu_05_bottom"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -4899255;
    }

    @Override
    public int getEndColor() {
        // Equal to getStartColor, so the start and end values never differ in this preset.
        return -4899255;
    }

    @Override
    public int[] getPalette() {
        // Returns primaryColor twice in a fresh array on every call. Callers may modify the array
        // without touching the field.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_05, R.drawable.rotate_indicator_on_05};
    }

    @Override
    public int getAccentColor() {
        return -10344146;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_05;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_05;
    }

    @Override
    public String getThemeName() {
        // The spelling ends in "fives". It must match the constructor's themeName and anything
        // that looks this theme up by name.
        return "theme_fives";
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
        return -3840;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
