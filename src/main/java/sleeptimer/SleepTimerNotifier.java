/*
 * Announces a newly set sleep timer with a toast made of the stop-music prefix followed by the
 * remaining hours and minutes. onTimerSet splits the delay into whole hours and minutes and builds
 * the text with formatHours and formatMinutes. The word order and spacing of that text depend on
 * whether the layout runs right to left.
 */
package sleeptimer;

import android.content.Context;

import audio.mediaplayer.ipod.musicplayer.R;

import timer.TimerCallback;
import util.ReceiverUtils;
import util.ToastUtils;

public class SleepTimerNotifier implements TimerCallback {

    @Override
    public void onTimerSet(Context context, long delayMillis) {
        // Seconds are dropped: 5,400,000 ms gives 5400 s, so hours is 1 and minutes is 30; a delay
        // under a minute leaves both at zero and the toast shows only the prefix.
        long totalSeconds = delayMillis / 1000L;
        int hours = (int) (totalSeconds / 3600L);
        int minutes = (int) (totalSeconds % 3600L) / 60;

        StringBuilder remainingText = new StringBuilder();
        // In right-to-left layouts the minutes part is appended first.
        if (ReceiverUtils.isRtl(context)) {
            if (minutes > 0) {
                remainingText.append(formatMinutes(minutes, context));
            }
            if (hours > 0) {
                remainingText.append(formatHours(hours, minutes, context));
            }
        } else {
            if (hours > 0) {
                remainingText.append(formatHours(hours, minutes, context));
            }
            if (minutes > 0) {
                remainingText.append(formatMinutes(minutes, context));
            }
        }

        ToastUtils.show(context, context.getString(R.string.stop_music_after) + remainingText);
    }

    /**
     * minutes is used only to place the separating space, after the hours part in left-to-right
     * text and before it in right-to-left text, so the two parts are joined by one space in either
     * order and no stray space remains when minutes is 0.
     */
    public String formatHours(int hours, int minutes, Context context) {
        boolean rtl = ReceiverUtils.isRtl(context);
        StringBuilder sb = new StringBuilder();
        if (rtl) {
            if (minutes > 0) {
                sb.append(" ");
            }
            // The singular word is used for exactly 1 and the plural otherwise; in this branch the
            // number follows the word.
            sb.append(context.getString(hours == 1 ? R.string.hour : R.string.hours));
            sb.append(" ");
            sb.append(hours);
        } else {
            sb.append(hours);
            sb.append(" ");
            sb.append(context.getString(hours == 1 ? R.string.hour : R.string.hours));
            if (minutes > 0) {
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    public String formatMinutes(int minutes, Context context) {
        boolean rtl = ReceiverUtils.isRtl(context);
        StringBuilder sb = new StringBuilder();
        if (rtl) {
            // Same singular or plural choice as formatHours, with the word placed before the
            // number in right-to-left text.
            sb.append(context.getString(minutes == 1 ? R.string.min : R.string.mins));
            sb.append(" ");
            sb.append(minutes);
        } else {
            sb.append(minutes);
            sb.append(" ");
            sb.append(context.getString(minutes == 1 ? R.string.min : R.string.mins));
        }
        return sb.toString();
    }
}
