package app.theme.base;

import theme.BindingCallback;
import theme.Theme;

/**
 * Holds the current theme and the callback that themes the tagged views by default.
 */
public interface ThemeProvider {
    Theme getTheme();

    void setTheme(Theme theme);

    BindingCallback getBindingCallback();
}
