/*
 * Supplies a fixed theme preset as a subclass of ThemeBase. The constructor seeds the inherited
 * primaryColor, themeName and drawableIds fields. The overrides return constants, so every call
 * yields equal values.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeSeven extends ThemeBase {
    public ThemeSeven() {
        this.primaryColor = -9439232;
        this.themeName = "theme_seven";
        // getDrawableIds creates this same pair anew instead of returning the field, so keep the
        // two lists identical.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_07, R.drawable.rotate_indicator_on_07};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_07;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_07_bg, R.drawable.container_07_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        return "image_menu_07_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // Four copies of the bottom control background name. These strings are resolved outside
        // the compiler's checks.
        return new String[]{"image_menu_07_left", "image_menu_07_left", "image_menu_07_left", "image_menu_07_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -3175897;
    }

    @Override
    public int getEndColor() {
        // Same number as getStartColor.
        return -3175897;
    }

    @Override
    public int[] getPalette() {
        // Two-element array of primaryColor, freshly allocated per call, so writes by a caller do
        // not reach the field.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_07, R.drawable.rotate_indicator_on_07};
    }

    @Override
    public int getAccentColor() {
        return -11322097;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_07;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_07;
    }

    @Override
    public String getThemeName() {
        // Mirrors the constructor's themeName string.
        return "theme_seven";
    }

    @Override
    public int getVolumeTextColor() {
        return -1291845632;
    }

    @Override
    public boolean isMenuIconCentered() {
        return true;
    }

    @Override
    public int getTitleColor() {
        // Repeats the primaryColor literal from the constructor instead of reading the field. The
        // two must be changed together.
        return -9439232;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
