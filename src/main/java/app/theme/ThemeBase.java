/*
 * Defines the common base for the named themes. createTheme maps a name string to one of ten
 * subclasses, and subclasses supply colors, drawable ids and names through abstract getters. The
 * concrete methods build background, tab, corner, circle and state drawables from those getters.
 * They choose between an image resource and a start-to-end gradient by comparing getThemeName()
 * with fixed name lists. Darkness depends only on the name "theme_three", and equality depends
 * only on the name.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.DrawableUtils;

import image.ImageLoader;

import util.DrawableUtil;

import theme.Theme;
import skin.OverlayDrawable;

import util.AppContext;
import app.ui.util.ColorUtils;
import util.DensityUtil;

/**
 * 主题抽象类
 */
public abstract class ThemeBase extends Theme {

    /**
     * copyWithType fills this from getDrawableIds() when it builds a type-99 copy.
     */
    public int[] drawableIds;

    protected String themeName;
    protected int iconId;
    protected int primaryColor;
    protected int accentColor;
    protected int titleColor;
    protected int secondaryColor;

    protected int lastId;
    protected boolean darkMode;
    protected String subtitle;
    protected String[] textLabels;

    /**
     * Each check calls equals on the literal, so a null or unmatched name such as "theme_eleven"
     * falls through to a new ThemeOne. Every call returns a new instance.
     */
    public static ThemeBase createTheme(String name) {
        if ("theme_one".equals(name)) {
            return new ThemeOne();
        }
        if ("theme_two".equals(name)) {
            return new ThemeTwo();
        }
        if ("theme_three".equals(name)) {
            return new ThemeThree();
        }
        if ("theme_four".equals(name)) {
            return new ThemeFour();
        }
        if ("theme_fives".equals(name)) {
            return new ThemeFive();
        }
        if ("theme_six".equals(name)) {
            return new ThemeSix();
        }
        if ("theme_seven".equals(name)) {
            return new ThemeSeven();
        }
        if ("theme_eight".equals(name)) {
            return new ThemeEight();
        }
        if ("theme_nine".equals(name)) {
            return new ThemeNine();
        }
        if ("theme_ten".equals(name)) {
            return new ThemeTen();
        }
        return new ThemeOne();
    }

    @Override
    public boolean isAvailable(Context context) {
        return true;
    }

    @Override
    public int getType() {
        return 1;
    }

    // ============== 背景绘制 ==============
    @Override
    public Drawable createBackgroundDrawable() {
        // The four image-based names load the drawable at getBackgroundResId(). Every other name
        // gets a top-left to bottom-right gradient from getStartColor() to getEndColor(), wrapped
        // in an OverlayDrawable.
        if ("theme_one".equals(getThemeName())
                || "theme_three".equals(getThemeName())
                || "theme_four".equals(getThemeName())
                || "theme_ten".equals(getThemeName())) {
            return DrawableUtil.getDrawable(AppContext.getInstance().getContext(), getBackgroundResId());
        }

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{getStartColor(), getEndColor()});
        return new OverlayDrawable(gd);
    }

    /**
     * Only type 99 builds a DarkTheme. Its fields are filled from this theme's getters in the pairs
     * written below, and it keeps the theme name, so it equals this theme.
     */
    public ThemeBase copyWithType(int type) {
        ThemeBase copy;
        // 99 builds a copy that carries this theme's values
        if (type == 99) {
            copy = new DarkTheme();
            copy.primaryColor = getPrimaryColor();
            copy.titleColor = getTitleColor();
            copy.themeName = getThemeName();
            copy.accentColor = getAccentColor();
            copy.textLabels = getMenuBackgroundNames();
            copy.secondaryColor = getMenuIconColor();
            copy.darkMode = isMenuIconCentered();
            copy.subtitle = getBottomControlBackgroundName();
            copy.drawableIds = getDrawableIds();
            copy.iconId = getSecondaryColor();
            copy.lastId = getVolumeTextColor();
        } else {
            // Any other type builds a fresh theme from themeName, with its titleColor field set
            // from its own getTitleColor().
            copy = createTheme(themeName);
            // createTheme reads the themeName field rather than getThemeName(), so the subclass
            // chosen depends on that field. A null field yields a ThemeOne.
            copy.titleColor = copy.getTitleColor();
        }
        return copy;
    }

    // ============== 主题基础绘制️ ==============
    @Override
    public abstract int getPrimaryColor();

    public Drawable createTabBackground() {
        // Alpha 0x59 is 89 of 255, about 35% black, for these four names. Alpha 0x33 is 51 of 255,
        // 20% black, for the rest.
        int color = ("theme_one".equals(getThemeName())
                || "theme_four".equals(getThemeName())
                || "theme_six".equals(getThemeName())
                || "theme_nine".equals(getThemeName()))
                ? 0x59000000
                : 0x33000000;
        return new ColorDrawable(color);
    }

    @Override
    public abstract int getTitleColor();

    public abstract int getEndColor();

    public abstract int[] getPalette();

    @Override
    public int getShadowColor() {
        // Dark themes get 0x33 (20%) black and others get 0x26 (38 of 255, about 15%).
        // getMainControlDrawable reuses this value as a flat color.
        return isDarkTheme() ? 0x33000000 : 0x26000000;
    }

    public Drawable createStateDrawable(Context context) {
        // getDrawableIds() must hold at least two ids. Index 0 is the normal image. Index 1 is
        // layered over it and tinted with the primary color for the selected state.
        Drawable offDrawable = DrawableUtil.getDrawable(context, getDrawableIds()[0]);
        Drawable onDrawable = DrawableUtil.getDrawable(context, getDrawableIds()[1]);
        LayerDrawable selectedLayer = DrawableUtils.createTintedLayer(offDrawable, onDrawable, getPrimaryColor());

        StateListDrawable listDrawable = new StateListDrawable();
        listDrawable.addState(ColorUtils.STATE_NORMAL, offDrawable);
        listDrawable.addState(ColorUtils.STATE_SELECTED, selectedLayer);
        // The drawable starts in ColorUtils.STATE_SELECTED, the same state set that was mapped to
        // selectedLayer above.
        listDrawable.setState(ColorUtils.STATE_SELECTED);
        return listDrawable;
    }

    public abstract int[] getDrawableIds();

    public abstract int getAccentColor();

    public abstract int getSecondaryColor();

    public abstract int getSkinTitleResId();

    public abstract String getThemeName();

    // ============== 弹窗背景 ==============
    @Override
    public Drawable getPopupBackground() {
        return DrawableUtil.getDrawable(AppContext.getInstance().getContext(), R.drawable.popup_bg);
    }

    public abstract int getVolumeTextColor();

    public abstract boolean isMenuIconCentered();

    @Override
    public Drawable getMainControlDrawable() {
        return new ColorDrawable(getShadowColor());
    }

    public void applyCircleBackground(ImageView imageView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        // Dark themes, which here means only "theme_three", get a solid 0xfff0f0f0 oval. Others
        // get an oval gradient from the start to the end color. The result is shown through
        // ImageLoader.display rather than set directly.
        if (isDark()) {
            gradientDrawable.setColor(0xfff0f0f0);
        } else {
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TL_BR);
            gradientDrawable.setColors(new int[]{getStartColor(), getEndColor()});
        }
        ImageLoader.display(imageView, gradientDrawable);
    }

    @Override
    public boolean supportsBlur() {
        return false;
    }

    @Override
    public boolean isDarkTheme() {
        return isDark();
    }

    @Override
    public boolean isDark() {
        // Only the name "theme_three" counts as dark. isDarkTheme, isNightMode and isLight all
        // derive from this check, so a subclass changes all of them by overriding this one method.
        return "theme_three".equals(getThemeName());
    }

    @Override
    public boolean isLight() {
        return !isDark();
    }

    @Override
    public int getDividerColor() {
        super.getDividerColor();
        // Alpha 0x1a is 26 of 255, about 10%. Dark themes get black lines and all others get white
        // lines.
        return isDark() ? 0x1a000000 : 0x1affffff;
    }

    public void setPrimaryColor(int color) {
        this.primaryColor = color;
    }

    @Override
    public Drawable createTabDrawable() {
        // The same four names as in createBackgroundDrawable use the background image, dimmed by a
        // 10% black overlay. Other themes get a flat end color, with a faint 0x08 (about 3%) white
        // overlay when light.
        if ("theme_one".equals(getThemeName())
                || "theme_three".equals(getThemeName())
                || "theme_four".equals(getThemeName())
                || "theme_ten".equals(getThemeName())) {
            OverlayDrawable wrapper = new OverlayDrawable(DrawableUtil.getDrawable(
                    AppContext.getInstance().getContext(),
                    getBackgroundResId()
            ));
            wrapper.setOverlayColor(0x1a000000);
            return wrapper;
        }

        ColorDrawable base = new ColorDrawable(getEndColor());
        OverlayDrawable wrapper = new OverlayDrawable(base);

        if (isLight()) {
            wrapper.setOverlayColor(0x08ffffff);
        }

        return wrapper;
    }

    @Override
    public boolean isNightMode() {
        return isDark();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ThemeBase)) return false;
        ThemeBase other = (ThemeBase) obj;
        // Equality rests on the name alone, so instances of different subclasses that return the
        // same getThemeName() are equal.
        return this.getThemeName().equals(other.getThemeName());
    }

    @Override
    public Drawable createCornerDrawable() {
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                new int[]{getStartColor(), getEndColor()});
        // A 3dp corner radius, converted to pixels for the current display density.
        gradientDrawable.setCornerRadius(DensityUtil.dp2px(AppContext.getInstance().getContext(), 3.0F));
        return gradientDrawable;
    }

    public abstract String getBottomControlBackgroundName();

    public abstract String[] getMenuBackgroundNames();

    public abstract int getMenuIconColor();

    /**
     * 第一个颜色
     */
    public abstract int getStartColor();

    /**
     * ViewThemeApplier reads index 0 as a view background and index 1 as a FrameLayout foreground,
     * so at least two ids are needed.
     */
    public abstract int[] getContainerBackgroundIds();

    /**
     * Read only for the four image-based names, in createBackgroundDrawable and createTabDrawable.
     */
    public abstract int getBackgroundResId();
}
