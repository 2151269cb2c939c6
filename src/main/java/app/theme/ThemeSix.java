/*
 * Gives one unchanging theme preset through ThemeBase. The constructor writes the shared
 * primaryColor, themeName and drawableIds fields, and each override returns a literal. No state is
 * modified after construction.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeSix extends ThemeBase {
    public ThemeSix() {
        this.primaryColor = -16729345;
        this.themeName = "theme_six";
        // getDrawableIds rebuilds this exact pair, so the constructor and that method must list
        // the same ids.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_06, R.drawable.rotate_indicator_on_06};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_06;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_06_bg, R.drawable.container_06_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        return "image_menu_06_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // Every slot uses the bottom control background name. These are plain strings with no
        // compile-time check that the resource exists.
        return new String[]{"image_menu_06_left", "image_menu_06_left", "image_menu_06_left", "image_menu_06_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -10658460;
    }

    @Override
    public int getEndColor() {
        // Same as getStartColor.
        return -10658460;
    }

    @Override
    public int[] getPalette() {
        // Returns a newly built array with primaryColor in both positions.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_06, R.drawable.rotate_indicator_on_06};
    }

    @Override
    public int getAccentColor() {
        return -15329770;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_06;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_06;
    }

    @Override
    public String getThemeName() {
        // Has to match the themeName assigned in the constructor.
        return "theme_six";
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
        // A second copy of the constructor's primaryColor literal, not a read of the field.
        // Editing only one of them makes them differ.
        return -16729345;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
