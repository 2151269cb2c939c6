/*
 * Keeps one process-wide controller that feeds the current song and playback position into a
 * status bar overlay and forwards setting changes to it. setMusic and setPosition record state,
 * then refreshText chooses between the song title and the current lyric line. Lyrics are requested
 * from LyricPlayer only while the overlay is attached, and they arrive through onLyricLoaded,
 * which drops results for a song that is no longer current. The settings object is shared with
 * StatusBarOverlay, so each setter writes the setting first and then asks the overlay to reapply
 * it.
 */
package overlay;

import android.content.Context;
import android.content.res.Configuration;

import com.prisario.music.entity.Music;

import playback.PlaybackItem;
import playback.PlaybackListener;
import lyric.LyricPlayer;

import lyrics.LyricText;

/**
 * 状态栏悬浮歌词显示管理器
 */
public class OverlayManager implements PlaybackListener {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * manager.
     */
    private static volatile OverlayManager instance;
    private final OverlaySettings settings = new OverlaySettings();
    private final StatusBarOverlay overlay;
    /**
     * Current item, null until setMusic is first called; refreshText does nothing while it is
     * null.
     */
    private PlaybackItem song;
    /**
     * Lyrics for the current song only: cleared on each song change and set again when a matching
     * load completes.
     */
    private LyricText lyrics;
    /**
     * Last position from setPosition, reused when lyrics arrive later or a setting forces a
     * redraw.
     */
    private int position;

    private OverlayManager() {
        settings.load();
        overlay = new StatusBarOverlay(settings);
    }

    public static OverlayManager getInstance() {
        if (instance == null) {
            synchronized (OverlayManager.class) {
                if (instance == null) {
                    instance = new OverlayManager();
                }
            }
        }
        return instance;
    }

    private void refreshText(int position) {
        if (!overlay.isAttached() || song == null) {
            return;
        }
        if (lyrics == null || settings.getMode() != 0) {
            overlay.setText(song.getTitle());
        } else {
            int lineIndex = lyrics.findLineIndex(position);
            if (lyrics.getCurrentIndex() != lineIndex) {
                lyrics.setCurrentIndex(lineIndex);
                overlay.setText(lineIndex != -1 ? lyrics.getLine(lineIndex).getText() : song.getTitle());
            }
        }
    }

    /**
     * Right after attaching, the text is set for position 0 and lyrics are requested again,
     * because a song set while hidden started no load.
     */
    private void showOverlay() {
        if (overlay.isAttached()) {
            return;
        }
        overlay.addOverlay();
        if (song != null) {
            refreshText(0);
            LyricPlayer.load(song, this);
        }
    }

    @Override
    public boolean isBoundTo(Context context) {
        return false;
    }

    @Override
    public void onLyricLoading(PlaybackItem playbackItem) {

    }

    public void refresh() {
        if (settings.isOverlayEnabled()) {
            showOverlay();
        }
    }

    public OverlaySettings getSettings() {
        return settings;
    }

    @Override
    public boolean shouldLoad(PlaybackItem playbackItem) {
        return true;
    }

    /**
     * The equality check discards lyrics that finish loading after the song has already changed.
     */
    @Override
    public void onLyricLoaded(PlaybackItem playbackItem, LyricText lyricText) {
        if (playbackItem.equals(song)) {
            lyrics = lyricText;
            refreshText(position);
        }
    }

    public void hideOverlay() {
        if (!overlay.isAttached()) {
            return;
        }
        overlay.removeOverlay();
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (overlay.isAttached()) {
            overlay.updateLayout();
        }
    }

    /**
     * A song equal to the current one is ignored, so repeated calls neither clear lyrics nor start
     * another load.
     */
    public void setMusic(Music music) {
        PlaybackItem item = new PlaybackItem(music);
        if (!item.equals(song)) {
            song = item;
            lyrics = null;
            if (overlay.isAttached()) {
                refreshText(0);
                LyricPlayer.load(song, this);
            }
        }
    }

    public void setPosition(int position) {
        this.position = position;
        refreshText(position);
    }

    /**
     * Resets the settings, then reapplies color, alpha, text size, gravity and layout so the
     * window matches them.
     */
    public void refreshAll() {
        settings.reset();
        overlay.updateColor();
        overlay.updateAlpha();
        overlay.updateTextSize();
        overlay.updateGravity();
        overlay.updateLayout();
    }

    public void setBackgroundEnabled(boolean enable) {
        settings.setBackgroundEnabled(enable, true);
        overlay.updateLayout();
    }

    public void setTextColorIndex(int index) {
        settings.setTextColorIndex(index, true);
        overlay.updateColor();
        refreshText(position);
    }

    public void setOverlayEnabled(boolean enable) {
        settings.setOverlayEnabled(enable, true);
        if (enable) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }

    /** A clickable window takes touches; otherwise they pass through to the windows below. */
    public void setLyricClickable(boolean clickable) {
        settings.setTouchable(clickable, true);
        overlay.updateLayout();
    }

    /** Mode 0 shows the lyric line, any other mode the song title. */
    public void setContentType(int mode) {
        settings.setMode(mode, true);
        if (lyrics != null) {
            // Forgets the shown line, so the refresh writes the line again in lyric mode.
            lyrics.setCurrentIndex(Integer.MIN_VALUE);
        }
        refreshText(position);
    }

    public void setGravity(int gravity) {
        settings.setGravity(gravity, true);
        overlay.updateGravity();
    }

    public void setAlpha(float alpha) {
        settings.setAlpha(alpha, true);
        overlay.updateAlpha();
    }

    public void setTextScale(float scale) {
        settings.setTextScale(scale, true);
        overlay.updateTextSize();
    }

    public void setOffsetX(float x) {
        settings.setOffsetX(x, true);
        overlay.updateLayout();
    }

    public void setOffsetY(float y) {
        settings.setOffsetY(y, true);
        overlay.updateLayout();
    }

    public void setWidthRatio(float ratio) {
        settings.setWidthRatio(ratio, true);
        overlay.updateLayout();
    }

    public void setColor(int color) {
        settings.setColor(color, true);
        overlay.updateColor();
    }

}
