/*
 * Holds a constant theme preset for ThemeBase. The constructor sets the inherited primaryColor,
 * themeName and drawableIds fields. Every override then returns a literal id, string or int, so
 * nothing varies between calls.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeFour extends ThemeBase {
    public ThemeFour() {
        this.primaryColor = -863488;
        this.themeName = "theme_four";
        // getDrawableIds returns a new array with these same two ids, so the field and the method
        // have to be kept in step by hand.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_04, R.drawable.rotate_indicator_on_04};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_04;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_04_bg, R.drawable.container_04_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        // These menu names are unchecked strings. A typo shows up only when the name is resolved
        // at run time.
        return "image_menu_04_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        return new String[]{"image_menu_04_left", "image_menu_04_left", "image_menu_04_left", "image_menu_04_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -14408668;
    }

    @Override
    public int getEndColor() {
        // Same value as getStartColor.
        return -14408668;
    }

    @Override
    public int[] getPalette() {
        // The palette is primaryColor in both slots, copied into a new array per call.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_04, R.drawable.rotate_indicator_on_04};
    }

    @Override
    public int getAccentColor() {
        return -15921907;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_04;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_04;
    }

    @Override
    public String getThemeName() {
        // This duplicates the constructor's themeName literal rather than returning the field.
        return "theme_four";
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
        // Same literal as the constructor's primaryColor but not read from the field. Changing one
        // leaves the other as it was.
        return -863488;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
