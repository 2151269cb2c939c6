/*
 * Fragment base over BaseActivity that listens to AudioController while its view exists, with
 * no-op callbacks for subclasses to override.
 */
package dialog;

import android.os.Bundle;
import android.view.View;

import basefragment.BaseFragment;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.LocationRefresher;
import com.prisario.music.view.index.RecyclerLocationView;

import app.playback.AudioController;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

public abstract class MusicPopupDialog extends BaseFragment<BaseActivity> implements MusicListener, BindingCallback {

    @Override
    public void onObjectChanged(Object object) {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        return false;
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayerReady() {

    }

    public void hidePopup(LocationRefresher refresher, RecyclerLocationView recyclerLocationView) {
        if (refresher != null) {
            // Both arguments may be null and are then skipped; the refresher receives null for
            // both of its own arguments.
            refresher.refresh(null, null);
        }
        if (null != recyclerLocationView) {
            recyclerLocationView.setAllowShown(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Removal comes before the superclass call, pairing the registration in onViewCreated.
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers first, then calls onMusicChanged once with the current music so subclasses
        // receive the present state even if no change follows, then applies the theme.
        AudioController.getInstance().addListener(this);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void applyTheme(Theme theme) {
        // Does nothing until contentView is set.
        if (this.contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }
}
