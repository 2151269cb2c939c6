package listener;

import android.view.View;

/**
 * Told when a view gets a new size.
 */
public interface OnViewSizeChangeListener {
    void onViewSizeChanged(View view, int w, int h);
}
