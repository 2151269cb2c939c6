package binding;

/**
 * A view that takes in further views found for it by app.ui.util.ViewBinder.
 */
public interface ViewBinding {
    void bind(ViewHolder holder);
}
