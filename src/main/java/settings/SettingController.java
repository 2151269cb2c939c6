/*
 * Base class for the settings-screen controllers: it holds the hosting activity and provides empty
 * event, lifecycle and theme hooks that subclasses override as needed.
 */
package settings;

import theme.Theme;

import com.prisario.music.activity.base.BaseActivity;

public abstract class SettingController {
    protected final BaseActivity activity;

    public SettingController(BaseActivity activity) {
        this.activity = activity;
    }

    public void onEvent(Object event) {}

    public void onPause() {}

    public void onStart() {}

    public void onResume() {}

    public void onThemeChanged(Theme theme) {}
}
