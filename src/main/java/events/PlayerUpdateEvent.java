/*
 * Holds five flags that are set once in the constructor and never change. Listeners such as
 * LyricHelper read only the flags they handle; LyricHelper, for example, reads lyric mode.
 */
package events;

/**
 * Tells which lyric settings changed: text size, colour, lyric (auto-scroll) mode, alignment and
 * style, in the constructor's order. Listeners apply only the flagged ones.
 */
public class PlayerUpdateEvent {
    private final boolean textSizeChanged;
    private final boolean colorChanged;
    private final boolean lyricModeChanged;
    private final boolean alignChanged;
    private final boolean styleChanged;

    /**
     * All five arguments are plain booleans taken by position, so a caller that swaps two still
     * compiles and flags the wrong setting.
     */
    public PlayerUpdateEvent(boolean textSizeChanged, boolean colorChanged, boolean lyricModeChanged,
                             boolean alignChanged, boolean styleChanged) {
        this.textSizeChanged = textSizeChanged;
        this.colorChanged = colorChanged;
        this.lyricModeChanged = lyricModeChanged;
        this.alignChanged = alignChanged;
        this.styleChanged = styleChanged;
    }

    public boolean isTextSizeChanged() {
        return this.textSizeChanged;
    }

    public boolean isColorChanged() {
        return this.colorChanged;
    }

    /**
     * Reads the same field as isColorChanged.
     */
    public boolean isTextColorChanged() {
        return this.colorChanged;
    }

    public boolean isLyricModeChanged() {
        return this.lyricModeChanged;
    }

    public boolean isAlignChanged() {
        return this.alignChanged;
    }

    public boolean isStyleChanged() {
        return this.styleChanged;
    }

    /**
     * Reads the same field as isStyleChanged, so the two always agree.
     */
    public boolean isTypefaceChanged() {
        return this.styleChanged;
    }
}
