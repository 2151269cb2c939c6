/*
 * Handles the appearance rows: forward/backward button visibility, dark mode, library tab order
 * and accent color. The forward/backward switch only broadcasts a ForwardBackwardChangedEvent
 * through AudioController, the tab order and accent rows open dialog fragments, and the dark mode
 * row asks ThemeManager to switch. The dark mode row is not selected on click but in
 * onThemeChanged, so it follows whichever theme ThemeManager ends up applying.
 */
package settings;

import android.view.View;

import audio.mediaplayer.ipod.musicplayer.R;

import theme.Theme;
import dialog2.AccentColorDialog;
import dialog2.TabManagerDialog;
import events.ForwardBackwardChangedEvent;
import app.playback.AudioController;
import app.ui2.MainTabHelper;
import app.theme.DarkTheme;
import app.theme.ThemeManager;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.view.PreferenceItemView;

public class ThemeSettingController extends SettingController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    private PreferenceItemView darkModeItem;

    public ThemeSettingController(BaseActivity activity) {
        super(activity);
        ((PreferenceItemView) activity.findViewById(R.id.preference_show_forward_backward)).setOnPreferenceChangedListener(this);
        darkModeItem = activity.findViewById(R.id.preference_dark_mode);
        darkModeItem.setOnClickListener(this);
        PreferenceItemView libraryOrderItem = activity.findViewById(R.id.preference_library_order);
        // The summary inserts the current tab names into the library_order_custom_tip format and
        // is computed when the controller is built.
        libraryOrderItem.setSummeryOn(libraryOrderSummary());
        libraryOrderItem.setOnClickListener(this);
        activity.findViewById(R.id.preference_accent_color).setOnClickListener(this);
    }

    private String libraryOrderSummary() {
        return activity.getString(R.string.library_order_custom_tip, MainTabHelper.getAllTabNames());
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean checked) {
        if (view.getId() == R.id.preference_show_forward_backward) {
            AudioController.getInstance().notifyListeners(new ForwardBackwardChangedEvent());
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        darkModeItem.setSelected(theme instanceof DarkTheme);
    }

    @Override
    public void onClick(View view) {
        // Only the library order and accent color branches assign dialog; every other branch
        // returns before the show call.
        BaseDialogFragment dialog;
        if (view.getId() == R.id.preference_library_order) {
            dialog = TabManagerDialog.newInstance();
        } else if (view.getId() == R.id.preference_dark_mode) {
            ThemeManager themeManager = ThemeManager.getInstance();
            // The flag passed is true whenever the current theme's type differs from 99, and false
            // when it equals 99.
            themeManager.switchDarkMode(themeManager.getCurrentTheme().getType() != 99, activity);
            return;
        } else if (view.getId() == R.id.preference_accent_color) {
            dialog = new AccentColorDialog();
        } else {
            return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }
}
