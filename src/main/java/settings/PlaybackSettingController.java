/*
 * Binds the playback section of the settings screen: switches whose changes go to AudioController,
 * ShakeDetector, AudioHelper or QualityLogoSetting, and clickable rows that open pickers, dialogs
 * or system screens. Values picked in list dialogs are written to MusicPreferences and the
 * matching summary is redrawn, and some changes reach other listeners as events sent through
 * AudioController. The battery-optimization path spans calls: requestIgnoreBatteryOptimization
 * sets requestedBatteryPermission before leaving for a system screen, and onResume clears the flag
 * and reports success if the app is now exempt. onEvent keeps rows in step with events raised by
 * dialogs and other components.
 */
package settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import audio.mediaplayer.ipod.musicplayer.R;

import app.ui.util.ConfigFactory;
import app.ui.util.MusicPreferences;

import dialog.DialogBuilder;
import dialog.DialogManager;
import dialog.ListDialogBuilder;

import dialog2.ShakeLevelDialog;
import dialog2.SimultaneousTipDialog;
import dialog2.VolumeFadeDialog;

import events.ForwardBackwardChangedEvent;
import events.GaplessChangedEvent;
import events.HeadsetPlugEvent;
import events.ModeEvent;

import permission.PermissionChecker;
import permission.PermissionRequest;

import app.playback.AudioController;
import app.playback.AudioHelper;
import app.playback.QualityLogoSetting;
import app.playback.ShakeDetector;

import util.ArrayUtils;
import util.DeviceQuirks;
import util.DeviceUtils;
import util.Logger;
import util.ToastUtils;

import app.widget.MediaSessionManager;

import com.prisario.base.activity.BaseDialogFragment;
import com.prisario.music.activity.ActivityDuplicatedFinder;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.player.module.HeadsetPlugController;
import com.prisario.music.view.PreferenceItemView;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSettingController extends SettingController implements View.OnClickListener, PreferenceItemView.OnPreferenceChangedListener {
    /**
     * Runtime permission required, on systems where DeviceUtils.isAtLeastS holds, before Bluetooth
     * auto-start can be selected, both here and in onClick.
     */
    public static final String[] BLUETOOTH_PERMISSIONS = new String[]{"android.permission.BLUETOOTH_CONNECT"};
    private final PreferenceItemView bluetoothLyricItem;
    private final PreferenceItemView gaplessItem;
    private final PreferenceItemView swipeChangeItem;
    private final PreferenceItemView shakeLevelItem;
    private final PreferenceItemView forwardBackwardItem;
    private final PreferenceItemView queueSearchItem;
    /**
     * Set when the app leaves for a battery-optimization screen, so onResume reports the outcome
     * once and then clears it.
     */
    private boolean requestedBatteryPermission;
    private final PreferenceItemView fadeDurationItem;
    private final PreferenceItemView bluetoothAutoStartItem;

    public PlaybackSettingController(BaseActivity activity) {
        super(activity);
        PreferenceItemView fadeOutItem = activity.findViewById(R.id.preference_volume_fade);
        fadeOutItem.setOnPreferenceChangedListener(this);
        PreferenceItemView shakeItem = activity.findViewById(R.id.preference_shake_change_music);
        shakeItem.setOnPreferenceChangedListener(this);
        PreferenceItemView simultaneousItem = activity.findViewById(R.id.preference_simultaneous_play);
        simultaneousItem.setOnPreferenceChangedListener(this);
        activity.findViewById(R.id.preference_quality_logo).setVisibility(View.GONE);
        activity.findViewById(R.id.preference_quality_logo_divider).setVisibility(View.GONE);
        View findDuplicateItem = activity.findViewById(R.id.preference_find_duplicate);
        findDuplicateItem.setOnClickListener(this);
        forwardBackwardItem = activity.findViewById(R.id.preference_time_forward_backward);
        forwardBackwardItem.setOnClickListener(this);
        updateForwardBackwardSummary();
        bluetoothLyricItem = activity.findViewById(R.id.preference_bluetooth_lyric);
        bluetoothLyricItem.setOnClickListener(this);
        PreferenceItemView backgroundItem = activity.findViewById(R.id.preference_keep_alive_background);
        // The battery-exemption check relies on APIs from Android M, so on older systems the row
        // and its divider are hidden instead of wired.
        if (DeviceUtils.isAtLeastMarshmallow()) {
            backgroundItem.setOnClickListener(this);
        } else {
            backgroundItem.setVisibility(View.GONE);
            activity.findViewById(R.id.preference_keep_alive_background_divider).setVisibility(View.GONE);
        }
        shakeLevelItem = activity.findViewById(R.id.preference_shake_level);
        shakeLevelItem.setOnClickListener(this);
        updateShakeLevelSummary();
        queueSearchItem = activity.findViewById(R.id.preference_queue_for_searching);
        queueSearchItem.setOnClickListener(this);
        updateQueueSummary();
        swipeChangeItem = activity.findViewById(R.id.preference_swipe_change_songs);
        swipeChangeItem.setOnPreferenceChangedListener(this);
        gaplessItem = activity.findViewById(R.id.preference_gapless_playback);
        gaplessItem.setOnPreferenceChangedListener(this);
        fadeDurationItem = activity.findViewById(R.id.preference_fade_duration);
        fadeDurationItem.setOnClickListener(this);
        bluetoothAutoStartItem = activity.findViewById(R.id.preference_bluetooth_auto_start);
        bluetoothAutoStartItem.setOnClickListener(this);
        // Drop the stored auto-start choice when the required Bluetooth permission is missing
        if (bluetoothAutoStartItem.isSelected() && DeviceUtils.isAtLeastS() && !PermissionChecker.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
            bluetoothAutoStartItem.setSelected(false);
        }
        updateFadeDurationSummary();
    }

    /**
     * Positive button of the Bluetooth lyric dialog; turning lyrics on always goes through this
     * confirmation, while turning them off in onClick does not.
     */
    private void enableBluetoothLyric(DialogInterface dialog, int which) {
        dialog.dismiss();
        bluetoothLyricItem.setSelected(true);
        MediaSessionManager.getInstance().setLyricEnabled(true);
    }

    /**
     * position indexes the same timeArray the list was built from, so picking the fifth row stores
     * 30. The event is sent after the preference is written, so a listener that reads it sees the
     * new value.
     */
    private void onForwardBackwardPicked(int[] timeArray, AdapterView<?> parent, View view, int position, long id) {
        DialogManager.dismissAll();
        MusicPreferences.getInstance().putInt("time_forward_backward", timeArray[position]);
        updateForwardBackwardSummary();
        AudioController.getInstance().notifyListeners(new ForwardBackwardChangedEvent());
    }

    /**
     * The failure toast appears only when requestIgnoreBatteryOptimization returns false, that is
     * below M or when every intent failed to start.
     */
    private void onAvoidStopConfirmed(DialogInterface dialog, int which) {
        DialogManager.dismissAll();
        if (!requestIgnoreBatteryOptimization(activity)) {
            ToastUtils.show(activity, R.string.open_permission_failed);
        }
    }

    private void onQueuePicked(AdapterView<?> parent, View view, int position, long id) {
        DialogManager.dismissAll();
        // Position 0 stores all songs and 1 stores search result, the same mapping
        // updateQueueSummary reads back.
        MusicPreferences.getInstance().putInt("queue_for_searching", position);
        updateQueueSummary();
    }

    /**
     * Tries up to three screens in order and returns true at the first startActivity that does not
     * throw: the MIUI hidden-apps screen on MIUI only, then the per-package exemption request,
     * then the general optimization settings list. Returns false below M or when every attempt
     * throws.
     */
    private boolean requestIgnoreBatteryOptimization(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // Set before any attempt, so onResume checks the exemption whichever screen was reached,
        // and even if none could be opened.
        requestedBatteryPermission = true;
        if (DeviceQuirks.isMiui()) {
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
                intent.putExtra("package_name", context.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                Logger.error(getClass().getSimpleName(), e);
            }
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            // The package URI makes the system request target this app only.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), e);
            // Fallback when the direct request cannot be started; it opens the general list, where
            // the user has to find the app.
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception ex) {
                Logger.error(getClass().getSimpleName(), ex);
                return false;
            }
        }
    }

    private void updateFadeDurationSummary() {
        int duration;
        // With gapless playback on, which is the default, the summary shows 0 seconds whatever
        // fade is stored. Otherwise milliseconds are divided by 1000 with integer division, so
        // 3000 shows 3 and 2500 shows 2.
        if (MusicPreferences.getInstance().getBoolean("gapless_playback", true)) {
            duration = 0;
        } else {
            duration = MusicPreferences.getInstance().getInt("fade_duration", 3000) / 1000;
        }
        fadeDurationItem.setTips(duration + " " + activity.getString(R.string.seconds));
    }

    private void updateForwardBackwardSummary() {
        int duration = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        forwardBackwardItem.setSummeryOn(duration + "s");
    }

    private void showBluetoothLyricDialog() {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.bluetooth_lyric_dialog_title);
        config.message = activity.getString(R.string.bluetooth_lyric_dialog_msg);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveText = activity.getString(R.string.confirm);
        config.positiveListener = this::enableBluetoothLyric;
        DialogBuilder.show(activity, config);
    }

    private void showForwardBackwardDialog() {
        // Offered step sizes in seconds; a row is preselected only if the stored value is one of
        // them.
        final int[] timeArray = new int[]{5, 10, 15, 20, 30, 60};
        List<String> items = new ArrayList<>(2);
        for (int item : timeArray) {
            items.add(item + "s");
        }
        int playTime = MusicPreferences.getInstance().getInt("time_forward_backward", 15);
        ListDialogBuilder.ListConfig config = ConfigFactory.createPlayerOptions(activity);
        config.title = activity.getString(R.string.select_time);
        config.items = items;
        // For the default 15 this finds index 2, preselecting the third row.
        config.selectedIndex = ArrayUtils.indexOf(timeArray, playTime);
        config.checkIcon = R.drawable.vector_single_check_selector;
        config.onItemClickListener = (parent, view, position, id) -> onForwardBackwardPicked(timeArray, parent, view, position, id);
        ListDialogBuilder.show(activity, config);
    }

    private void showAvoidStopDialog() {
        DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
        config.title = activity.getString(R.string.avoid_stop_title);
        config.message = activity.getString(R.string.avoid_stop_content);
        config.positiveText = activity.getString(R.string.grant_permission);
        config.negativeText = activity.getString(R.string.cancel);
        config.positiveListener = this::onAvoidStopConfirmed;
        DialogBuilder.show(activity, config);
    }

    private void showQueueDialog() {
        List<String> items = new ArrayList<>(2);
        items.add(activity.getString(R.string.queue_all_songs));
        items.add(activity.getString(R.string.queue_search_result));
        ListDialogBuilder.ListConfig config = ConfigFactory.createPlayerOptions(activity);
        config.title = activity.getString(R.string.queue_for_searching);
        config.items = items;
        // Default 1 preselects search result when nothing has been stored.
        config.selectedIndex = MusicPreferences.getInstance().getInt("queue_for_searching", 1);
        config.onItemClickListener = (parent, view, position, id) -> onQueuePicked(parent, view, position, id);
        ListDialogBuilder.show(activity, config);
    }

    @Override
    public void onPreferenceChanged(PreferenceItemView view, boolean checked) {
        if (view.getId() == R.id.preference_volume_fade) {
            AudioController.getInstance().setVolumeFadeEnabled(checked);
        } else if (view.getId() == R.id.preference_gapless_playback) {
            AudioController.getInstance().setGaplessEnabled(checked);
            // Turning gapless off while the stored fade is 0 resets it to 3000 ms, so the summary
            // then shows 3 seconds instead of 0.
            if (!checked && MusicPreferences.getInstance().getInt("fade_duration", 3000) == 0) {
                MusicPreferences.getInstance().putInt("fade_duration", 3000);
            }
            updateFadeDurationSummary();
        } else if (view.getId() == R.id.preference_shake_change_music) {
            ShakeDetector.getInstance().setListening(checked);
        } else if (view.getId() == R.id.preference_quality_logo) {
            QualityLogoSetting.setShowQualityLogo(checked);
        } else if (view.getId() == R.id.preference_simultaneous_play) {
            AudioHelper.getInstance().setSimultaneousPlay(checked);
            if (checked) {
                // The tip dialog appears only when simultaneous play is switched on, not when it
                // is switched off.
                SimultaneousTipDialog.newInstance().show(activity.getSupportFragmentManager(), null);
            }
        } else if (view.getId() == R.id.preference_swipe_change_songs) {
            AudioController.getInstance().notifyListeners(new ModeEvent(checked));
        }
    }

    @Override
    public void onEvent(Object object) {
        super.onEvent(object);
        // A ShakeLevelDialog.ShakeHelper object arriving here refreshes the shake level summary.
        if (object instanceof ShakeLevelDialog.ShakeHelper) {
            updateShakeLevelSummary();
        } else if (object instanceof GaplessChangedEvent) {
            updateFadeDurationSummary();
            gaplessItem.setChecked(false);
        } else if (object instanceof HeadsetPlugEvent) {
            bluetoothAutoStartItem.setSelected(true);
            HeadsetPlugController.getInstance().refreshBluetoothHeadsetState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first, so the check runs once per request; only success is reported,
        // and a user who declined sees no message.
        if (requestedBatteryPermission) {
            requestedBatteryPermission = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtils.show(activity, R.string.succeed);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the shake level and fade duration branches assign dialog and fall through to show
        // it; every other branch returns first.
        BaseDialogFragment dialog;
        if (view.getId() == R.id.preference_shake_level) {
            dialog = ShakeLevelDialog.newInstance();
        } else if (view.getId() == R.id.preference_find_duplicate) {
            ActivityDuplicatedFinder.start(activity);
            return;
        } else if (view.getId() == R.id.preference_bluetooth_lyric) {
            if (!bluetoothLyricItem.isSelected()) {
                showBluetoothLyricDialog();
                return;
            } else {
                bluetoothLyricItem.setSelected(false);
                MediaSessionManager.getInstance().setLyricEnabled(false);
                return;
            }
        } else if (view.getId() == R.id.preference_keep_alive_background) {
            // An app that is already exempt gets a success toast; otherwise a dialog explains the
            // request before leaving the app. Below M the click does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    ToastUtils.show(activity, R.string.succeed);
                } else {
                    showAvoidStopDialog();
                }
            }
            return;
        } else if (view.getId() == R.id.preference_fade_duration) {
            dialog = VolumeFadeDialog.newInstance();
        } else if (view.getId() == R.id.preference_time_forward_backward) {
            showForwardBackwardDialog();
            return;
        } else if (view.getId() == R.id.preference_bluetooth_auto_start) {
            // Deselecting needs no permission, so a selected row is simply cleared.
            if (bluetoothAutoStartItem.isSelected()) {
                bluetoothAutoStartItem.setSelected(false);
                return;
            }
            // Without the Bluetooth permission a request with code 11 is started and the row stays
            // unselected here.
            if (DeviceUtils.isAtLeastS() && !PermissionChecker.hasPermissions(activity, BLUETOOTH_PERMISSIONS)) {
                DialogBuilder.CardConfig config = ConfigFactory.createCardOptions(activity);
                config.message = activity.getString(R.string.permission_bluetooth_connect_ask);
                PermissionChecker.request(new PermissionRequest.Builder(activity, 11, BLUETOOTH_PERMISSIONS).cardConfig(config).build());
                return;
            }
            // Reached when the permission is held or the system is older than the isAtLeastS
            // threshold.
            bluetoothAutoStartItem.setSelected(true);
            return;
        } else if (view.getId() == R.id.preference_queue_for_searching) {
            showQueueDialog();
            return;
        } else {
            return;
        }
        dialog.show(activity.getSupportFragmentManager(), null);
    }

    public void updateQueueSummary() {
        String summary;
        // A stored 0 shows all songs; any other value, including the default 1, shows search
        // result.
        if (MusicPreferences.getInstance().getInt("queue_for_searching", 1) == 0) {
            summary = activity.getString(R.string.queue_all_songs);
        } else {
            summary = activity.getString(R.string.queue_search_result);
        }
        queueSearchItem.setSummeryOn(summary);
    }


    public void updateShakeLevelSummary() {
        // Scales the stored float by 15 and adds 1 before truncating to int, so 0.0 shows 1, 0.5
        // shows 8 (8.5 truncated) and 1.0 shows 16.
        int level = (int) (MusicPreferences.getInstance().getShakeLevel() * 15.0f + 1.0f);
        shakeLevelItem.setSummeryOn(String.valueOf(level));
    }
}
