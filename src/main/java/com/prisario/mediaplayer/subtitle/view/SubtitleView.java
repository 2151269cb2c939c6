package com.prisario.mediaplayer.subtitle.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.player.AudioController;
import lyrics.LyricText;
import lyrics.LyricLine;

/**
 * Shows the subtitle line due at the playback position, shifted by the current item's subtitle
 * offset (a positive offset shows lines later). Between position updates it keeps the text in time
 * by itself while playback runs.
 */
public class SubtitleView extends AppCompatTextView {
    private static final long TICK_MS = 100;
    private LyricText subtitle;
    private long positionMs;
    private long positionAt;
    private boolean playing;
    private int shownIndex = -1;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                showAt(positionMs + SystemClock.uptimeMillis() - positionAt);
                postDelayed(this, TICK_MS);
            }
        }
    };

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setShadowLayer(2f, 1f, 1f, 0xFF000000);
    }

    /**
     * A null subtitle clears the text.
     */
    public void setSubtitle(String path, LyricText subtitle) {
        this.subtitle = subtitle;
        shownIndex = -1;
        setText(null);
        showAt(positionMs);
    }

    public void setCurrentTime(long time) {
        positionMs = time;
        positionAt = SystemClock.uptimeMillis();
        showAt(time);
    }

    public void setPlaying(boolean playing) {
        if (this.playing) {
            positionMs += SystemClock.uptimeMillis() - positionAt;
        }
        this.playing = playing;
        removeCallbacks(tick);
        if (playing) {
            positionAt = SystemClock.uptimeMillis();
            postDelayed(tick, TICK_MS);
        } else {
            showAt(positionMs);
        }
    }

    private void showAt(long time) {
        int index = findLine(subtitle, time - AudioController.getInstance().getCurrentItem().getSubtitleOffset());
        if (index == shownIndex) {
            return;
        }
        shownIndex = index;
        setText(index < 0 ? null : subtitle.getLine(index).getText());
    }

    /**
     * The last line that begins at or before time, or -1 before the first line or with no
     * subtitle. An empty line ends the one before it.
     */
    static int findLine(LyricText subtitle, long time) {
        int found = -1;
        int count = subtitle == null ? 0 : subtitle.getLineCount();
        for (int i = 0; i < count; i++) {
            LyricLine line = subtitle.getLine(i);
            if (line.getBeginTime() > time) {
                break;
            }
            found = line.isEmpty() ? -1 : i;
        }
        return found;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
