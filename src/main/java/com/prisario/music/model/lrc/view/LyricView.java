package com.prisario.music.model.lrc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import app.lyric.style.LyricStyle;
import app.lyric.style.ScrollLyricStyle;
import app.lyric.style.StaticLyricStyle;
import audio.mediaplayer.ipod.musicplayer.R;
import lyrics.LyricText;
import playback.PlaybackItem;
import playback.PlaybackListener;

/**
 * Shows the lyrics of one track through a LyricStyle: a scrolling list when scrollable (the
 * player pages), else the current line (desktop lyrics), or a message while
 * loading or when none were found. The line shown is the one at playback time plus the track's
 * lyric offset.
 */
public class LyricView extends View implements PlaybackListener {
    private LyricStyle style;
    private PlaybackItem item;
    private boolean scrollable;
    private boolean autoScroll;
    private boolean interactive;
    private long currentTime;
    private long timeOffset;
    private float textSize;
    private int normalColor = 0x99FFFFFF;
    private int currentColor = Color.WHITE;
    private int alignment = 1;
    private Typeface typeface = Typeface.DEFAULT;

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        setLyricStyle(new app.lyric.style.LyricText(""));
    }

    /** The track whose lyrics this view waits for; results for other tracks are ignored. */
    public void setItem(PlaybackItem item) {
        this.item = item;
    }

    public void setScrollable(boolean scrollable) {
        if (this.scrollable != scrollable) {
            this.scrollable = scrollable;
            if (hasLyric()) setLyric(style.getLyricModel());
        }
    }

    /** Found lyrics (status 0 or 5) get a lyric style, any other result the "no lyrics" message. */
    public void setLyric(LyricText lyric) {
        if (lyric == null || lyric.isEmpty() || lyric.getStatus() != 0 && lyric.getStatus() != 5) {
            setLyricStyle(new app.lyric.style.LyricText(getContext().getString(R.string.no_lrc_1)));
        } else {
            setLyricStyle(scrollable ? new ScrollLyricStyle(lyric) : new StaticLyricStyle(lyric));
        }
    }

    public LyricText getLyric() {
        return style.getLyricModel();
    }

    public boolean hasLyric() {
        return style.isAvailable();
    }

    private void setLyricStyle(LyricStyle newStyle) {
        if (style != null) style.detach(this);
        style = newStyle;
        style.setTypeface(typeface);
        style.setNormalColor(normalColor);
        style.setHighlightColor(currentColor);
        style.setNormalTextSize(textSize);
        style.setHighlightTextSize(textSize);
        style.setAlignment(alignment);
        style.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        style.attach(this);
        style.setAutoScroll(autoScroll);
        style.setShowIndicator(interactive);
        style.setCurrentTime(currentTime + timeOffset);
        invalidate();
    }

    public void setCurrentTime(long time) {
        currentTime = time;
        style.setCurrentTime(currentTime + timeOffset);
        invalidate();
    }

    /** A positive offset shows each line earlier by that many milliseconds. */
    public void setTimeOffset(long offset) {
        timeOffset = offset;
        setCurrentTime(currentTime);
    }

    public void setTextSize(int sp) {
        setLyricTextSize(sp, false);
    }

    /** The size in pixels when inPixels, else in sp. */
    public void setLyricTextSize(float size, boolean inPixels) {
        textSize = inPixels ? size : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        style.setNormalTextSize(textSize);
        style.setHighlightTextSize(textSize);
        invalidate();
    }

    public void setCurrentTextColor(int color) {
        currentColor = color;
        style.setHighlightColor(color);
        invalidate();
    }

    public void setNormalTextColor(int color) {
        normalColor = color;
        style.setNormalColor(color);
        invalidate();
    }

    /** 0 left, 1 centered, 2 right. */
    public void setTextAlign(int align) {
        alignment = align;
        style.setAlignment(align);
        invalidate();
    }

    /** A Typeface style: 0 normal, 1 bold, 2 italic, 3 bold italic. */
    public void setTextTypeface(int typefaceStyle) {
        typeface = Typeface.defaultFromStyle(typefaceStyle);
        style.setTypeface(typeface);
        invalidate();
    }

    /** An interactive list can be dragged to a line and played from there. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        style.setShowIndicator(interactive);
        invalidate();
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        style.setAutoScroll(autoScroll);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        style.setBounds(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        style.draw(canvas);
    }

    @Override
    public void computeScroll() {
        style.updateScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return style.onTouch(this, event) || super.onTouchEvent(event);
    }

    @Override
    public boolean isBoundTo(Context context) {
        return getContext() == context;
    }

    @Override
    public boolean shouldLoad(PlaybackItem item) {
        return item.equals(this.item);
    }

    @Override
    public void onLyricLoading(PlaybackItem item) {
        setLyricStyle(new app.lyric.style.LyricText(getContext().getString(R.string.lyric_loading)));
    }

    @Override
    public void onLyricLoaded(PlaybackItem item, LyricText text) {
        if (item.equals(this.item)) {
            setLyric(text);
        }
    }
}
