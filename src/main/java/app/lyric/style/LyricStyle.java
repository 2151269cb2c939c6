/*
 * Declares what a lyric renderer for LyricView must provide. attach and detach bind it to a view.
 * The setters pass in playback time, bounds, paint and behavior settings. draw paints the lyrics,
 * and updateScroll is the per-frame hook for scroll animation. onTouch receives the view's touch
 * events and returns whether it consumed them.
 */
package app.lyric.style;

import android.graphics.Canvas;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.prisario.music.model.lrc.view.LyricView;

import lyrics.LyricText;

public interface LyricStyle {
    void attach(LyricView view);

    void detach(LyricView view);

    boolean isAvailable();

    LyricText getLyricModel();

    void setCurrentTime(long currentTime);

    void updateScroll();

    void draw(Canvas canvas);

    void setTypeface(Typeface typeface);

    void setBounds(int left, int top, int right, int bottom);

    void setNormalColor(int normalColor);

    void setNormalTextSize(float normalTextSize);

    void setIndicatorColor(int indicatorColor);

    void setAutoScroll(boolean autoScroll);

    void setAlignment(int alignment);

    void setLineSpacing(float lineSpacing);

    void setIndicatorTextSize(float indicatorTextSize);

    void setShowIndicator(boolean showIndicator);

    void setHighlightTextSize(float highlightTextSize);

    void setHighlightColor(int highlightColor);

    void setMaxLines(int maxLines);

    void setFadeWidths(float left, float right);

    boolean onTouch(LyricView target, MotionEvent event);
}
