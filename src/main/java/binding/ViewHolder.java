package binding;

import android.view.View;

/**
 * Holds one view handed to a {@link ViewBinding}.
 */
public class ViewHolder {
    private final View view;

    public ViewHolder(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
