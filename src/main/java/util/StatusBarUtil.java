package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets activities draw under a transparent status bar, sets the status bar icon colour, and
 * sizes the placeholder views ({@code status_bar_space}) that keep content below the status bar.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Sets the height of a status bar placeholder view to the status bar height. */
    public static void setStatusBarSpace(View space) {
        if (space == null) return;
        ViewGroup.LayoutParams params = space.getLayoutParams();
        int height = getStatusBarHeight(space.getContext());
        if (params == null) {
            space.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else if (params.height != height) {
            params.height = height;
            space.setLayoutParams(params);
        }
    }

    public static void fitStatusBar(View space) { setStatusBarSpace(space); }
    public static void fitStatusBarHeight(View space) { setStatusBarSpace(space); }
    public static void fitStatusBarSpace(View space) { setStatusBarSpace(space); }
    public static void fillStatusBarSpace(View space) { setStatusBarSpace(space); }
    public static void setSpace(View space) { setStatusBarSpace(space); }
    public static void setStatusBarHeight(View space) { setStatusBarSpace(space); }
    public static void setStatusBarPadding(View space) { setStatusBarSpace(space); }
    public static void setupStatusBarSpace(View space) { setStatusBarSpace(space); }
    public static void adjustForStatusBar(View space) { setStatusBarSpace(space); }
    public static void adjustStatusBarHeight(View space) { setStatusBarSpace(space); }
    public static void applyStatusBarHeight(View space) { setStatusBarSpace(space); }
    public static void applyStatusBarPadding(View space) { setStatusBarSpace(space); }

    /** Dark status bar icons (for a light background) when light is true, else light icons. */
    public static void setLightStatusBar(Activity activity, boolean light) {
        if (activity == null) return;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
    }

    public static void setStatusBarDarkMode(Activity activity, boolean darkIcons) {
        setLightStatusBar(activity, darkIcons);
    }

    /** Lays the activity out under the status bar, which becomes transparent when asked; light picks dark icons. */
    public static void initStatusBar(Activity activity, boolean light, boolean transparent) {
        updateStatusBar(activity, transparent, Color.TRANSPARENT, light, 0);
    }

    /**
     * Lays the activity out under the status bar and colours it: transparent, or color. light
     * picks dark icons; extraFlags are further system UI flags to set.
     */
    public static void updateStatusBar(Activity activity, boolean transparent, int color, boolean light, int extraFlags) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(transparent ? Color.TRANSPARENT : color);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | extraFlags);
        setLightStatusBar(activity, light);
    }
}
