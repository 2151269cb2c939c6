package app.visualizer2;

/**
 * One visualiser effect as the effect picker lists it: its title, icon, blurred icon and colour
 * resources.
 */
public class EffectItem {
    public final int titleRes;
    public final int iconRes;
    public final int blurIconRes;
    public final int colorRes;

    public EffectItem(int titleRes, int iconRes, int blurIconRes, int colorRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.blurIconRes = blurIconRes;
        this.colorRes = colorRes;
    }
}
