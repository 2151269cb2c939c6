/*
 * Holds the app's current theme as a process-wide singleton, loading it lazily from preferences
 * and saving it whenever it is set. Changes go through setTheme, which persists the theme, passes
 * it to each non-null AudioController listener and refreshes the widget. switchDarkMode and
 * setAccentColor build a copy of the current theme and route it to setTheme; switchDarkMode does
 * so from a background task by way of the main thread. The applyTheme methods walk view trees and
 * theme views by their own tags or by tags bound in a weak map, with an optional callback tried
 * before the default applier.
 */
package app.theme;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import app.playback.AudioController;

import theme.BindingCallback;
import theme.Theme;
import app.theme.base.ThemeProvider;

import dialog.MusicListener;

import util.pref.PreferenceBackend;
import preference.PreferenceStore;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ThemeManager implements ThemeProvider {
    /**
     * Created on the first getInstance call.
     */
    private static ThemeManager instance;

    /**
     * Fifteen preset color ints exposed to callers.
     */
    public static final int[] PRESET_COLORS = new int[]{
            -15150244,
            -9710597,
            -2064142,
            -12918103,
            -1815553,
            -7514113,
            -555670,
            -125117,
            -556122,
            -29952,
            -7862,
            -12756226,
            -15058,
            -11214110,
            -639340
    };

    /**
     * The current theme, which stays null until getTheme loads it or setTheme assigns one.
     */
    private Theme theme;
    /**
     * Monitor for the lazy load in getTheme.
     */
    private final byte[] lock = new byte[0];
    private final PreferenceStore preferences = new PreferenceStore(new PreferenceBackend());
    private List<ThemeBase> themes;
    private ViewThemeApplier applier;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stores {callback, tag} per view. The weak keys let a view that is no longer referenced drop
     * out without unbind.
     */
    private final Map<View, Object[]> bindings = new WeakHashMap<>();

    private ThemeManager() {
        applier = new ViewThemeApplier();
    }

    private String[] splitStrings(String joined) {
        // Stored lists are joined with "&&", so a stored value that itself contains "&&" splits
        // into extra pieces.
        return joined.split("&&");
    }

    private String joinInts(int[] ints) {
        // {3, 5} becomes "3&&5", and an empty array becomes an empty string.
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ints.length; i++) {
            sb.append(ints[i]);
            if (i != ints.length - 1) {
                sb.append("&&");
            }
        }
        return sb.toString();
    }

    private String joinStrings(String[] strings) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strings.length; i++) {
            sb.append(strings[i]);
            if (i != strings.length - 1) {
                sb.append("&&");
            }
        }
        return sb.toString();
    }

    public static ThemeManager getInstance() {
        // Double-checked creation: the class lock is taken only while no instance exists.
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    // Type 99 is the dark theme, whose values are all kept in the preferences.
    private ThemeBase loadTheme() {
        ThemeBase theme;
        // The default type 1 means that, with no stored type, a preset theme is loaded by name.
        if (preferences.getInt("preference_type", 1) == 99) {
            // Any exception while reading, splitting or parsing these values falls back to the
            // theme_one preset.
            try {
                theme = new DarkTheme();
                theme.primaryColor = preferences.getInt("preference_theme_color", 0);
                theme.titleColor = preferences.getInt("preference_preset_theme_color", 0);
                theme.themeName = preferences.getString("preference_theme_type", "theme_one");
                theme.iconId = preferences.getInt("preference_theme_album_res", 0);
                theme.textLabels = splitStrings(preferences.getString("preference_theme_menu_res", null));
                theme.secondaryColor = preferences.getInt("preference_image_menu_svg_color", -1);
                theme.darkMode = preferences.getBoolean("preference_image_MenuCenterDraw", true);
                theme.drawableIds = parseInts(splitStrings(preferences.getString("preference_rotate_indicator_res", null)));
                theme.accentColor = preferences.getInt("preference_seek_bar_background_color", -15921907);
                theme.lastId = preferences.getInt("preference_key_volume_text_color", 872415231);
                // The default is the first menu name, so textLabels must be read before this line.
                theme.subtitle = preferences.getString("preference_bottom_control_res", theme.textLabels[0]);
            } catch (Exception e) {
                e.printStackTrace();
                theme = ThemeBase.createTheme("theme_one");
            }
        } else {
            theme = ThemeBase.createTheme(preferences.getString("preference_theme_type", null));
            // titleColor keeps the preset's own color, which setAccentColor compares against.
            theme.titleColor = theme.getPrimaryColor();
            final int color = preferences.getInt("preference_theme_color", 0);
            // A stored 0 counts as no color, so the preset color stays primary.
            if (color != 0) {
                theme.primaryColor = color;
            }
        }
        return theme;
    }

    /**
     * Keys must mirror loadTheme. DarkTheme's getSecondaryColor returns iconId and getMenuIconColor
     * returns secondaryColor, so each value returns to the same field.
     */
    private void saveTheme(ThemeBase theme) {
        preferences.putString("preference_theme_type", theme.getThemeName());
        preferences.putInt("preference_theme_color", theme.getPrimaryColor());
        preferences.putInt("preference_preset_theme_color", theme.getTitleColor());
        preferences.putInt("preference_theme_album_res", theme.getSecondaryColor());
        preferences.putString("preference_theme_menu_res", joinStrings(theme.getMenuBackgroundNames()));
        preferences.putInt("preference_type", theme.getType());
        preferences.putInt("preference_image_menu_svg_color", theme.getMenuIconColor());
        preferences.putBoolean("preference_image_MenuCenterDraw", theme.isMenuIconCentered());
        preferences.putString("preference_rotate_indicator_res", joinInts(theme.getDrawableIds()));
        preferences.putInt("preference_seek_bar_background_color", theme.getAccentColor());
        preferences.putInt("preference_key_volume_text_color", theme.getVolumeTextColor());
        preferences.putString("preference_bottom_control_res", theme.getBottomControlBackgroundName());
    }

    private int[] parseInts(String[] strings) {
        // Returns null for a null array, or when any piece is not an integer, e.g. {"3", "x"}.
        if (strings == null) {
            return null;
        }
        int[] values = new int[strings.length];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Integer.parseInt(strings[i]);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    @Override
    public BindingCallback getBindingCallback() {
        // The default applier also serves as the binding callback.
        return applier;
    }

    @Override
    public void setTheme(Theme theme) {
        // The field is set before saving. saveTheme takes a ThemeBase, so any other Theme fails
        // the cast with ClassCastException.
        this.theme = theme;
        saveTheme((ThemeBase) theme);
        // Each non-null listener is given the new theme, and the widget is updated afterwards.
        for (MusicListener listener : AudioController.getInstance().getListeners()) {
            if (listener != null) {
                listener.applyTheme(theme);
            }
        }
        AudioController.getInstance().updateWidget();
    }

    @Override
    public Theme getTheme() {
        if (theme == null) {
            // Double-checked, so only the first caller reads preferences.
            synchronized (lock) {
                if (theme == null) {
                    theme = loadTheme();
                }
            }
        }
        return theme;
    }

    public List<ThemeBase> loadThemes() {
        // The same list is emptied and refilled on every call, so a list returned earlier shows
        // the new contents.
        if (themes == null) {
            themes = new ArrayList<>();
        }
        themes.clear();
        themes.add(new ThemeOne());
        themes.add(new ThemeTwo());
        themes.add(new ThemeThree());
        themes.add(new ThemeFour());
        themes.add(new ThemeFive());
        themes.add(new ThemeSix());
        themes.add(new ThemeSeven());
        themes.add(new ThemeEight());
        themes.add(new ThemeNine());
        themes.add(new ThemeTen());
        for (ThemeBase theme : themes) {
            Log.d("TAG", "loadThemes: " + theme.getPrimaryColor());
        }
        // While the accent flag is set, every preset takes the stored color as primary.
        final boolean useAccentColor = preferences.getBoolean("theme_use_accent_color", false);
        if (useAccentColor) {
            final int color = preferences.getInt("preference_theme_color", 0);
            for (ThemeBase theme : themes) {
                theme.setPrimaryColor(color);
            }
        }
        return themes;
    }

    public void switchDarkMode(boolean darkMode, final Context context) {
        ThemeBase theme = (ThemeBase) getTheme();
        final ThemeBase copy;
        if (darkMode) {
            // The copy is requested with type 99 for dark mode and 1 otherwise, and the current
            // primary color is set on it either way.
            copy = theme.copyWithType(99);
        } else {
            copy = theme.copyWithType(1);
        }
        copy.primaryColor = theme.getPrimaryColor();
        // isAvailable runs off the main thread, then setCurrentTheme passes the copy to the main
        // thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                copy.isAvailable(context);
                setCurrentTheme(copy);
            }
        });
    }

    public void setAccentColor(int color) {
        ThemeBase theme = (ThemeBase) getTheme();
        ThemeBase copy;
        if (theme instanceof DarkTheme) {
            copy = theme.copyWithType(99);
        } else {
            copy = theme.copyWithType(1);
        }
        // The flag records whether the color differs from the theme's title color. Choosing a
        // preset's own color clears the flag, so loadThemes stops overriding preset colors.
        preferences.putBoolean("theme_use_accent_color", color != theme.getTitleColor());
        copy.primaryColor = color;
        setTheme(copy);
    }

    public Theme getCurrentTheme() {
        return getTheme();
    }

    /**
     * Applies the theme on the main thread: at once when called there, else as soon as the main
     * thread gets to it.
     */
    public void setCurrentTheme(final Theme theme) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTheme(theme);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setTheme(theme);
                }
            });
        }
    }

    public void applyTheme(View view) {
        applyTheme(view, getTheme(), null);
    }

    public void applyTheme(View view, BindingCallback callback) {
        applyTheme(view, getTheme(), callback);
    }

    /**
     * Themes every view of the tree that carries a theme tag, its layout tag or one bound to it.
     * A null theme stands for the current one.
     */
    public void applyTheme(View view, Theme theme, BindingCallback callback) {
        Theme current = theme != null ? theme : getTheme();
        // A bound tag is applied first with its own callback, then the view's tag with the given
        // callback, so both can act on one view.
        Object[] binding = bindings.get(view);
        if (binding != null) {
            applyTheme(view, current, (BindingCallback) binding[0], binding[1]);
        }
        if (view.getTag() != null) {
            applyTheme(view, current, callback, view.getTag());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children receive the resolved theme, so getTheme is not consulted again down the
            // tree.
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i), current, callback);
            }
        }
    }

    /**
     * Binds a theme tag to the view and themes it by that tag now; each later pass over a tree
     * that holds the view does it again, until unbind.
     */
    public void applyTheme(View view, BindingCallback callback, Object tag) {
        // Replaces any earlier binding for this view.
        bindings.put(view, new Object[]{callback, tag});
        applyTheme(view, getTheme(), callback, tag);
    }

    /**
     * Themes one view by one tag: the callback is asked first, and the default applier when there
     * is none or it leaves the tag.
     */
    public void applyTheme(View view, Theme theme, BindingCallback callback, Object tag) {
        Theme current = theme != null ? theme : getTheme();
        // The callback returns true when it handled the tag. A false result, or no callback,
        // passes the tag to the default applier.
        if (callback == null || !callback.applyTheme(current, tag, view)) {
            applier.applyTheme(current, tag, view);
        }
    }

    /**
     * Drops the theme tags bound to the view and to the views in it.
     */
    public void unbind(View view) {
        // Tags set with setTag stay in place; only bindings are removed.
        bindings.remove(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbind(group.getChildAt(i));
            }
        }
    }
}
