package lyric;

import android.app.Activity;

import com.prisario.music.model.lrc.view.LyricView;

import app.ui.util.MusicPreferences;
import events.PlayerUpdateEvent;
import lyrics.LyricText;

/**
 * Ties a lyric page's LyricView to its screen: the page shows the lyrics as a scrolling list, and
 * plain-text lyrics scroll by themselves only while the "lyric_auto_scroll" setting is on and the
 * page is shown, resumed, enabled and playing.
 */
public class LyricHelper {
    private final LyricView lyricView;
    private boolean autoScroll;
    private boolean active = true;
    private boolean enabled = true;
    private boolean resumed = true;
    private boolean playing = true;
    private boolean pageVisible = true;

    public LyricHelper(Activity activity, LyricView lyricView) {
        this.lyricView = lyricView;
        lyricView.setScrollable(true);
        this.autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        update();
    }

    /** On an interactive page a line can be dragged to and played from. */
    public void setInteractive(boolean interactive) {
        lyricView.setInteractive(interactive);
    }

    public void applySettings(PlayerUpdateEvent event) {
        if (event.isLyricModeChanged()) {
            autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
            update();
        }
    }

    /** Whether the lyrics shown are plain text without time tags. */
    public boolean isPlainText() {
        LyricText lyric = lyricView.getLyric();
        return lyric != null && lyric.getStatus() == 5;
    }

    public void setActive(boolean active) {
        this.active = active;
        update();
    }

    /** Touches on the lyrics are taken only while enabled. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        lyricView.setEnabled(enabled);
        update();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        update();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        update();
    }

    public void setLyricPageVisible(boolean visible) {
        this.pageVisible = visible;
        update();
    }

    private void update() {
        lyricView.setAutoScroll(autoScroll && active && enabled && resumed && playing && pageVisible);
    }
}
