/*
 * Describes one fixed theme preset as a ThemeBase subclass. The constructor seeds the inherited
 * primaryColor, themeName and drawableIds, and each override hands back a constant. The values are
 * set once and are never modified afterwards.
 */
package app.theme;

import audio.mediaplayer.ipod.musicplayer.R;

public class ThemeNine extends ThemeBase {
    public ThemeNine() {
        this.primaryColor = -16717057;
        this.themeName = "theme_nine";
        // The identical off/on pair is created again in getDrawableIds, so both spots need the
        // same edit.
        this.drawableIds = new int[]{R.drawable.rotate_indicator_off_09, R.drawable.rotate_indicator_on_09};
    }

    @Override
    public int getBackgroundResId() {
        return R.drawable.theme_bg_09;
    }

    @Override
    public int[] getContainerBackgroundIds() {
        return new int[]{R.drawable.container_09_bg, R.drawable.container_09_fg};
    }

    @Override
    public String getBottomControlBackgroundName() {
        return "image_menu_09_left";
    }

    @Override
    public String[] getMenuBackgroundNames() {
        // One name repeated for all four slots, the same string as the bottom control background.
        // Strings are not checked against R at compile time.
        return new String[]{"image_menu_09_left", "image_menu_09_left", "image_menu_09_left", "image_menu_09_left"};
    }

    @Override
    public int getMenuIconColor() {
        return -1;
    }

    @Override
    public int getStartColor() {
        return -11316131;
    }

    @Override
    public int getEndColor() {
        // Matches getStartColor exactly.
        return -11316131;
    }

    @Override
    public int[] getPalette() {
        // A new two-slot array, both primaryColor, so callers cannot change the field through it.
        return new int[]{this.primaryColor, this.primaryColor};
    }

    @Override
    public int[] getDrawableIds() {
        return new int[]{R.drawable.rotate_indicator_off_09, R.drawable.rotate_indicator_on_09};
    }

    @Override
    public int getAccentColor() {
        return -15329770;
    }

    @Override
    public int getSecondaryColor() {
        return R.drawable.theme_09;
    }

    @Override
    public int getSkinTitleResId() {
        return R.string.skin_title_09;
    }

    @Override
    public String getThemeName() {
        // Must equal the themeName set in the constructor.
        return "theme_nine";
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
        // Written as a literal equal to primaryColor rather than returning the field. Updating the
        // constructor value alone would make the two diverge.
        return -16717057;
    }

    @Override
    public int getPrimaryColor() {
        return this.primaryColor;
    }
}
