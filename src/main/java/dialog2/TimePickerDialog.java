/*
 * Lets the user pick an hour and a minute on two cyclic wheels and reports the choice as a total
 * minute count. newInstance puts the starting values into arguments. createContentView reads them,
 * clamps them and selects them on the wheels. OK parses the selected strings and sends a
 * TimeSetEvent through AudioController.notifyListeners.
 */
package dialog2;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import audio.mediaplayer.ipod.musicplayer.R;

import app.playback.AudioController;

import com.prisario.music.view.wheelview.WheelView;

import util.StringUtils;

import theme.Theme;

import dialog.ColorThemedDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimePickerDialog extends ColorThemedDialog implements View.OnClickListener {
    /**
     * Carries hour × 60 + minute, so 1:30 is sent as 90.
     */
    public static class TimeSetEvent {
        public int totalMinutes;

        public TimeSetEvent(int totalMinutes) {
            this.totalMinutes = totalMinutes;
        }
    }

    private WheelView hourWheel;
    private WheelView minuteWheel;

    private int hour = 0;
    private int minute = 0;

    /**
     * Two-digit "00"–"09" followed by "10" up to 23 or 59 makes each item's index equal its value,
     * so setDefaultPosition(hour) selects that hour directly.
     */
    private void setupWheelData() {
        List<String> wheelData = Arrays.asList("00", "01", "02", "03", "04", "05", "06", "07", "08", "09");
        List<String> hours = new ArrayList<>(24);
        hours.addAll(wheelData);
        for (int i = 10; i <= 23; i++) {
            hours.add(String.valueOf(i));
        }
        List<String> minutes = new ArrayList<>(60);
        minutes.addAll(wheelData);
        for (int i = 10; i <= 59; i++) {
            minutes.add(String.valueOf(i));
        }
        hourWheel.setData(hours);
        minuteWheel.setData(minutes);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the wheels start at 00:00.
        Bundle args = getArguments();
        if (args != null) {
            hour = args.getInt("hours");
            minute = args.getInt("minutes");
        }
        // Clamps to valid wheel indexes: 25 becomes 23 and -1 becomes 0.
        hour = Math.max(0, Math.min(23, hour));
        minute = Math.max(0, Math.min(59, minute));
        View rootView = inflater.inflate(R.layout.dialog_time_picker, container, false);
        rootView.findViewById(R.id.ok).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        hourWheel = rootView.findViewById(R.id.wheel_hour);
        minuteWheel = rootView.findViewById(R.id.wheel_minute);
        hourWheel.setCyclicEnabled(true);
        minuteWheel.setCyclicEnabled(true);
        setupWheelData();
        hourWheel.setDefaultPosition(hour);
        minuteWheel.setDefaultPosition(minute);
        return rootView;
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("wheelView".equals(tag) && view instanceof WheelView) {
            WheelView wheelView = (WheelView) view;
            wheelView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            wheelView.setSelectedTextColor(theme.getAccentColor());
            // Unselected items are black on light themes and white on dark ones; the selected item
            // uses the accent colour.
            wheelView.setTextColor(theme.isLightTheme() ? 0xFF000000 : 0xFFFFFFFF);
            wheelView.setVisibleItemCount(3);
            wheelView.setIndicatorColor(0);
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok:
                dismiss();
                // The locals shadow the fields, whose clamped opening values are passed to
                // parseInt as its second argument.
                int hour = StringUtils.parseInt((String) hourWheel.getCurrentItem(), this.hour);
                int minute = StringUtils.parseInt((String) minuteWheel.getCurrentItem(), this.minute);
                AudioController.getInstance().notifyListeners(new TimeSetEvent(hour * 60 + minute));
                break;
        }
    }

    public static TimePickerDialog newInstance(int hour, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("hours", hour);
        bundle.putInt("minutes", minute);
        dialog.setArguments(bundle);
        return dialog;
    }
}
