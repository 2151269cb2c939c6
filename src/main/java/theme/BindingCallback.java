package theme;

import android.view.View;

/**
 * Themes one view: called with the theme, the view's theme tag and the view. Returns true when it
 * handled the tag, so no other callback is asked.
 */
public interface BindingCallback {
    boolean applyTheme(Theme theme, Object tag, View view);
}
