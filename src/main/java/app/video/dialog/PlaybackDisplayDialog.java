/*
 * Lets the user choose which overlays are shown during playback (remaining time, clock, battery)
 * and where they are placed, as stored in AppSettings. The three icons start from the saved flags
 * and only toggle their selected state when tapped. The spinner starts at index 0 for the primary
 * location and 1 otherwise. Nothing is written until OK, which copies every icon state and the
 * spinner choice back to AppSettings; Cancel dismisses and discards the edits.
 */
package app.video.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import audio.mediaplayer.ipod.musicplayer.R;

import com.prisario.video.view.CustomInterfaceSpinner;

import com.prisario.base.activity.BaseDialogFragment;
import settings.AppSettings;

public class PlaybackDisplayDialog extends BaseDialogFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against a
        // container.
        View dialogView = inflater.inflate(R.layout.video_layout_playback_display_dialog, null);

        ImageView imageRemaining = dialogView.findViewById(R.id.image_remaining);
        ImageView imageClock = dialogView.findViewById(R.id.image_clock);
        ImageView imageBattery = dialogView.findViewById(R.id.image_battery);

        imageRemaining.setSelected(AppSettings.getInstance().isShowRemainingTime());
        imageClock.setSelected(AppSettings.getInstance().isShowClock());
        imageBattery.setSelected(AppSettings.getInstance().isShowBattery());

        // Each tap only flips the icon's selected state; the stored setting changes only on OK.
        imageRemaining.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !imageRemaining.isSelected();
                imageRemaining.setSelected(selected);
            }
        });

        imageClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !imageClock.isSelected();
                imageClock.setSelected(selected);
            }
        });

        imageBattery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = !imageBattery.isSelected();
                imageBattery.setSelected(selected);
            }
        });

        final CustomInterfaceSpinner locationSpinner = dialogView.findViewById(R.id.spinner_location);
        locationSpinner.setEntriesResourceId(R.array.display_location);
        locationSpinner.setSelection(AppSettings.getInstance().isPrimaryDisplayLocation() ? 0 : 1);
        // While the spinner popup is open the dialog ignores outside taps, so a tap elsewhere that
        // closes the popup does not also cancel the dialog.
        locationSpinner.setOnPopupStateChangeListener(new CustomInterfaceSpinner.OnPopupStateChangeListener() {
            @Override
            public void onPopupStateChanged(boolean visible) {
                if (visible) {
                    if (getDialog() != null) {
                        getDialog().setCanceledOnTouchOutside(false);
                    }
                } else {
                    // Outside-tap cancelling comes back 360 ms after the popup closes, not at
                    // once; the getDialog checks skip the change if no dialog is attached by then.
                    locationSpinner.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getDialog() != null) {
                                getDialog().setCanceledOnTouchOutside(true);
                            }
                        }
                    }, 360L);
                }
            }
        });

        dialogView.findViewById(R.id.text_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setShowBattery(imageBattery.isSelected());
                AppSettings.getInstance().setShowClock(imageClock.isSelected());
                AppSettings.getInstance().setShowRemainingTime(imageRemaining.isSelected());
                // Index 0 maps back to the primary location, matching how the selection was set
                // above.
                AppSettings.getInstance().setPrimaryDisplayLocation(locationSpinner.getSelection() == 0);
                dismiss();
            }
        });

        dialogView.findViewById(R.id.text_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialogView;
    }
}
