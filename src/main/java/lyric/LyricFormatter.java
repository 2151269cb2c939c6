package lyric;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

import lyrics.LyricLine;
import lyrics.LyricText;

/**
 * Writes loaded lyrics back as LRC text for editing, each line led by its [mm:ss.xx] tag drawn
 * in the given color. Plain text (status 5) is written without tags.
 */
public class LyricFormatter {

    private LyricFormatter() {
    }

    public static CharSequence format(LyricText lyric, int tagColor) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < lyric.getLineCount(); i++) {
            LyricLine line = lyric.getLine(i);
            if (lyric.getStatus() != 5) {
                long time = Math.max(0, line.getBeginTime());
                int start = builder.length();
                builder.append(String.format(Locale.US, "[%02d:%02d.%02d]",
                        time / 60000, time / 1000 % 60, time % 1000 / 10));
                builder.setSpan(new ForegroundColorSpan(tagColor), start, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (line.getText() != null) builder.append(line.getText());
            builder.append('\n');
        }
        return builder;
    }
}
