package lyrics;

/**
 * One home-screen widget offered to the user: its provider class, title and preview image.
 */
public class WidgetInfo {
    public final Class<?> providerClass;
    public final int titleRes;
    public final int previewRes;

    public WidgetInfo(Class<?> providerClass, int titleRes, int previewRes) {
        this.providerClass = providerClass;
        this.titleRes = titleRes;
        this.previewRes = previewRes;
    }
}
