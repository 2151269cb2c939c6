/*
 * Supplies one fixed visual preset as a ThemeBase subclass. The constructor seeds the inherited
 * primaryColor, themeName and drawableIds fields, and each override returns a constant resource
 * id, string or int in place of the base value. Nothing changes after construction, so repeated
 * calls return equal values.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeEight extends ThemeBase {
    public ThemeEight() {
        this.primaryColor = -338944;
        this.themeName = "theme_eight";
        // getDrawableIds builds this same off/on pair again, so a change to the indicator
        // drawables has to be made in both places.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_08, R.drawable.rotate_indicator_on_08};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_08;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_08_bg, R.drawable.container_08_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        // This is a plain string rather than an R id, so the compiler does not check that a
        // matching resource exists.
        return "image_menu_08_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // All four entries are the same name, and it is also the value of
        // getBottomControlBackgroundName.
        return new String[]{"image_menu_08_left", "image_menu_08_left", "image_menu_08_left", "image_menu_08_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -13154999;
    }

    @Override
    public int getStartColor() {
        return -15817271;
    }

    @Override
    public int getEndColor() {
        return -15817271;
    }

    @Override
    public int[] getPalette() {
        // Both slots hold primaryColor. A new array is built on each call, so writing into it
        // leaves the field unchanged.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_08, R.drawable.rotate_indicator_on_08};
    }

    @Override
    public int getAccentColor() {
        return -14395022;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_08;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_08;
    }

    @Override
    public String getThemeName() {
        // Repeats the string set in the constructor, so keep the two equal when renaming.
        return "theme_eight";
    }

    @Override
    public int getVolumeTextColor() {
        return -2130706433;
    }

    @Override
    public boolean isMenuIconCentered() {
        return true;
    }

    @Override
    public int getTitleColor() {
        // This differs from primaryColor, unlike the presets whose title color repeats it.
        return -2560;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
