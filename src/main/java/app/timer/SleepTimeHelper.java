package app.timer;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import audio.mediaplayer.ipod.musicplayer.R;

import java.util.Calendar;

/**
 * The clock-time picker of the video player's sleep dialog. It starts DEFAULT_MINUTES from now;
 * the end time is the next moment the picked time comes round, later today or else tomorrow.
 */
public class SleepTimeHelper {
    private static final int DEFAULT_MINUTES = 30;
    private final TimePicker picker;

    public SleepTimeHelper(Context context) {
        picker = (TimePicker) LayoutInflater.from(context).inflate(R.layout.layout_sleep_time_picker, null);
        picker.setIs24HourView(DateFormat.is24HourFormat(context));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MINUTE, DEFAULT_MINUTES);
        picker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(start.get(Calendar.MINUTE));
    }

    public View getView() {
        return picker;
    }

    public long getEndTime() {
        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, picker.getCurrentHour());
        end.set(Calendar.MINUTE, picker.getCurrentMinute());
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        if (!end.after(now)) {
            end.add(Calendar.DAY_OF_MONTH, 1);
        }
        return end.getTimeInMillis();
    }
}
