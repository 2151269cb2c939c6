/*
 * Base bottom sheet over BMusicActivity that stays registered with AudioController while its view
 * exists and restyles its content from the current theme. onViewCreated applies the theme before
 * adding itself as a listener, and onDestroyView removes it before the superclass tears the view
 * down. All listener callbacks are no-ops for subclasses to override.
 */
package dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import basefragment.BaseBottomSheetDialog;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.entity.Music;

import app.playback.AudioController;

import theme.BindingCallback;
import theme.Theme;
import app.theme.ThemeManager;

public abstract class MusicDialogBase extends BaseBottomSheetDialog<BMusicActivity> implements BindingCallback, MusicListener {

    @Override
    protected Drawable getBackgroundDrawable() {
        return ThemeManager.getInstance().getCurrentTheme().getSheetBackground();
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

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
        // Handles no tags itself; subclasses override this to style tagged views.
        return false;
    }

    @Override
    public void onMusicChanged(Music music) {

    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public boolean isLightStyle() {
        return ThemeManager.getInstance().getCurrentTheme().isSheetLightStyle();
    }

    /**
     * Final, so every subclass opens expanded.
     */
    @Override
    public final boolean isExpandedByDefault() {
        return true;
    }

    @Override
    public void onDestroyView() {
        AudioController.getInstance().removeListener(this);
        super.onDestroyView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
        AudioController.getInstance().addListener(this);
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public void applyTheme(Theme theme) {
        // Skipped while no content view exists; otherwise this dialog is passed as the per-tag
        // callback.
        if (this.contentView != null) {
            ThemeManager.getInstance().applyTheme(contentView, theme, this);
        }
    }
}
