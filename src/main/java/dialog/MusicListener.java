/*
 * Callbacks that AudioController delivers to registered dialogs, plus applyTheme to restyle a
 * listener with a given theme.
 */
package dialog;

import com.prisario.music.entity.Music;

import theme.Theme;

public interface MusicListener {

    void onObjectChanged(Object object);

    void onRefresh();

    void onPositionChanged(int position);

    void onMusicChanged(Music music);

    void onPlayerReady();

    void onEnabledChanged(boolean enabled);

    void applyTheme(Theme theme);

}
