/*
 * Defines a constant theme preset extending ThemeBase. The constructor seeds primaryColor,
 * themeName and drawableIds, and each override returns a literal. It is the only preset shown that
 * overrides supportsBlur, which it sets to true.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeThree extends ThemeBase {
    public ThemeThree() {
        this.primaryColor = -16715521;
        this.themeName = "theme_three";
        // getDrawableIds recreates this off/on pair, so changes must go in both places.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_03, R.drawable.rotate_indicator_on_03};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_03;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_03_bg, R.drawable.container_03_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        return "image_menu_03_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // Four copies of the bottom control background name, held as strings the compiler does not
        // verify.
        return new String[]{"image_menu_03_left", "image_menu_03_left", "image_menu_03_left", "image_menu_03_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -14209482;
    }

    @Override
    public int getStartColor() {
        return -591107;
    }

    @Override
    public int getEndColor() {
        // Same as getStartColor, so start and end never differ.
        return -591107;
    }

    @Override
    public int[] getPalette() {
        // A new array holding primaryColor in both slots on every call.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_03, R.drawable.rotate_indicator_on_03};
    }

    @Override
    public int getAccentColor() {
        return -5853773;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_03;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_03;
    }

    @Override
    public String getThemeName() {
        // Must stay equal to the constructor's themeName.
        return "theme_three";
    }

    @Override
    public int getVolumeTextColor() {
        return 1291845632;
    }

    @Override
    public boolean isMenuIconCentered() {
        return true;
    }

    @Override
    public int getTitleColor() {
        // The same literal as primaryColor, kept as a separate copy rather than read from the
        // field.
        return -16715521;
    }

    @Override
    public boolean supportsBlur() {
        // Always true for this preset. Whatever ThemeBase returns for supportsBlur does not apply
        // here.
        return true;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
