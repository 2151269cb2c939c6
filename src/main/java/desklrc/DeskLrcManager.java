package desklrc;

import android.content.Context;

import com.prisario.music.model.lrc.desk.DeskLrcUiController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.permission.FloatWindowPermission;
import app.ui.util.MusicPreferences;
import util.AppContext;

/**
 * Shows the desktop lyric overlay window while the setting is on, the app runs with none of its
 * screens bound (active) and the overlay permission is granted; hides it otherwise. Keeps the
 * setting and the lock in MusicPreferences and tells the listeners when they change.
 */
public class DeskLrcManager {

    public interface ThemeListener {
        void onDeskLrcVisibilityChanged(boolean visible);

        void onDeskLrcLockChanged(boolean lock);
    }

    private static volatile DeskLrcManager instance;
    private final List<ThemeListener> listeners = new CopyOnWriteArrayList<>();
    private DeskLrcUiController controller;
    private boolean active;

    private DeskLrcManager() {
    }

    public static DeskLrcManager getInstance() {
        if (instance == null) {
            synchronized (DeskLrcManager.class) {
                if (instance == null) {
                    instance = new DeskLrcManager();
                }
            }
        }
        return instance;
    }

    public void addListener(ThemeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            listener.onDeskLrcVisibilityChanged(MusicPreferences.getInstance().isShowDesktopLyrics());
            listener.onDeskLrcLockChanged(MusicPreferences.getInstance().isDeskLrcLock());
        }
    }

    public void removeListener(ThemeListener listener) {
        listeners.remove(listener);
    }

    public void setShowDesktopLyrics(boolean show) {
        MusicPreferences.getInstance().setShowDesktopLyrics(show);
        for (ThemeListener listener : listeners) {
            listener.onDeskLrcVisibilityChanged(show);
        }
        update();
    }

    public void setEnabled(boolean enabled) {
        setShowDesktopLyrics(enabled);
    }

    public void setDeskLrcShown(boolean shown) {
        setShowDesktopLyrics(shown);
    }

    public void setLocked(boolean locked) {
        MusicPreferences.getInstance().setDeskLrcLock(locked);
        if (controller != null) {
            controller.setLocked(locked, true);
            controller.setControlsVisible(!locked);
        }
        for (ThemeListener listener : listeners) {
            listener.onDeskLrcLockChanged(locked);
        }
    }

    public void toggleLock() {
        setLocked(!MusicPreferences.getInstance().isDeskLrcLock());
    }

    /** Active while the app runs in the background: a service runs and no screen is bound. */
    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    private void update() {
        Context context = AppContext.getInstance().getContext();
        boolean show = active && MusicPreferences.getInstance().isShowDesktopLyrics()
                && context != null && FloatWindowPermission.hasFloatWindowPermission(context);
        if (show) {
            if (controller == null) controller = new DeskLrcUiController();
            controller.show(context);
        } else if (controller != null) {
            controller.hide();
        }
    }
}
