/*
 * Tracks wired and Bluetooth audio output and starts or pauses playback as those devices come and
 * go, depending on user preferences. register() reads the current Bluetooth state, then subscribes
 * this receiver to headset-plug, Bluetooth headset, adapter, ACL and becoming-noisy broadcasts.
 * onReceive sorts each broadcast into a wired or Bluetooth change. The handlers then update the
 * shared headsetOn, bluetoothHeadsetOn and headsetState fields before asking AudioController to
 * play after a delay or to pause. Car and hands-free Bluetooth devices are also reported to
 * MediaSessionManager along the way.
 */
package com.prisario.music.model.player.module;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.SystemClock;

import app.playback.AudioHelper;
import app.playback.AudioController;

import com.prisario.music.activity.base.MyApplication;

import app.ui.util.HighlightUtils;
import app.ui.util.MusicPreferences;
import app.widget.MediaSessionManager;
import util.AppContext;
import util.DeviceUtils;
import util.ListUtils;
import util.Logger;
import util.ReceiverUtils;

import java.lang.reflect.Method;
import java.util.Set;

import permission.PermissionChecker;

/**
 * Holds the device state between broadcasts, so one instance must stay registered to keep its
 * fields meaningful. getInstance() returns the shared instance built on the application context,
 * while the public constructor can build separate ones.
 */
public class HeadsetPlugController extends BroadcastReceiver {
    private static final String TAG = "HeadsetPlugController";
    @SuppressLint("StaticFieldLeak")
    private static HeadsetPlugController sInstance;
    /**
     * 无，有线耳机，蓝牙耳机
     */
    private int headsetState = 0;
    /**
     * Last wired state seen, from a headset-plug broadcast or forced off by becoming-noisy
     * handling.
     */
    private boolean headsetOn;
    /**
     * Set at register time, by refreshBluetoothHeadsetState(), and by every Bluetooth connect or
     * disconnect broadcast that passes the audio/video filter.
     */
    private boolean bluetoothHeadsetOn;
    private boolean registered;
    /**
     * Elapsed-realtime stamp taken at registration. handleHeadsetAction compares against it to
     * ignore the first two seconds of wired events.
     */
    private long registerTime;
    private Context context;

    public HeadsetPlugController(Context context) {
        this.context = context;
    }


    /**
     * Double-checked creation, so concurrent first callers still share a single instance.
     */
    public static HeadsetPlugController getInstance() {
        if (sInstance == null) {
            synchronized (HeadsetPlugController.class) {
                if (sInstance == null) {
                    sInstance = new HeadsetPlugController(AppContext.getInstance().getContext());
                }
            }
        }
        return sInstance;
    }

    /**
     * Wired takes priority. Unplugging falls back to 2 only if Bluetooth is on. With neither on,
     * headsetState keeps its previous value, so a later becoming-noisy broadcast can still see 1.
     */
    private void updateHeadsetState(boolean headsetOn) {
        this.headsetOn = headsetOn;
        if (headsetOn) {
            headsetState = 1;
        } else if (bluetoothHeadsetOn) {
            headsetState = 2;
        }
    }

    /**
     * Bluetooth only claims headsetState 2 while no wired headset is on. Turning Bluetooth off
     * never lowers headsetState here.
     */
    private void updateBluetoothHeadsetState(boolean bluetoothHeadsetOn) {
        this.bluetoothHeadsetOn = bluetoothHeadsetOn;
        if (bluetoothHeadsetOn && !headsetOn) {
            headsetState = 2;
        }
    }

    /**
     * Updates only the flag and leaves headsetState untouched, unlike updateBluetoothHeadsetState.
     */
    public void refreshBluetoothHeadsetState() {
        bluetoothHeadsetOn = isBluetoothHeadsetConnected();
    }

    public boolean isBluetoothHeadsetConnected() {
        boolean connected = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            // On SDK 34 and above, the profile query needs BLUETOOTH_CONNECT, so without that
            // grant the answer is simply false.
            if (DeviceUtils.isSdkAtLeast(34) && !PermissionChecker.hasPermission(context, "android.permission.BLUETOOTH_CONNECT")) {
                return false;
            }
            // Either the HEADSET or the A2DP profile in the connected state counts. Any
            // exception leaves the result false.
            connected = adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED || adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (Exception ignore) {

        }
        return connected;
    }

    /**
     * Starts from the uncategorized default and fills in both classes only when the intent carries
     * a device that has a Bluetooth class. Any exception is logged and the default is returned,
     * which callers then treat as a device that is not audio/video.
     */
    private BluetoothDeviceType findDeviceTypeFromIntent(Intent intent) {
        BluetoothDeviceType deviceType = new BluetoothDeviceType();
        try {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if (bluetoothClass != null) {
                    deviceType.setMajorDeviceClass(bluetoothClass.getMajorDeviceClass());
                    deviceType.setDeviceClass(bluetoothClass.getDeviceClass());
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        Logger.d(TAG, "findBluetoothDeviceTypeFromIntent:" + deviceType);
        return deviceType;
    }

    /**
     * Scans bonded devices and takes the class of the first one reported as connected. With no
     * adapter, no bonded devices, no connected one, or any exception, it returns the uncategorized
     * default, so isHeadset() is false.
     */
    private BluetoothDeviceType findConnectedBluetoothDeviceType() {
        BluetoothDeviceType deviceType = new BluetoothDeviceType();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            try {
                Set<BluetoothDevice> connectedDevices = adapter.getBondedDevices();
                if (ListUtils.getSize(connectedDevices) != 0) {
                    // BluetoothDevice.isConnected() is hidden, so it is called by reflection
                    Method isConnectedMethod = BluetoothDevice.class.getDeclaredMethod("isConnected");
                    for (BluetoothDevice connectedDevice : connectedDevices) {
                        if ((boolean) isConnectedMethod.invoke(connectedDevice)) {
                            deviceType.setMajorDeviceClass(connectedDevice.getBluetoothClass().getMajorDeviceClass());
                            deviceType.setDeviceClass(connectedDevice.getBluetoothClass().getDeviceClass());
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        Logger.d(TAG, "findConnectedBluetoothDeviceType:" + deviceType);
        return deviceType;
    }

    public void register() {
        if (!registered) {
            // The initial Bluetooth state is read before listening, so a device that was already
            // connected counts without a broadcast. A device that is found only updates the car
            // flag; no playback is started here.
            final boolean connected = isBluetoothHeadsetConnected();
            updateBluetoothHeadsetState(connected);
            if (connected) {
                final BluetoothDeviceType deviceType = findConnectedBluetoothDeviceType();
                MediaSessionManager.getInstance().setCarBluetoothConnected(deviceType.isHeadset());
            }
            Logger.d(TAG, "register");
            // Stamped just before registering. Registering delivers the sticky headset-plug
            // broadcast at once, and the two-second window in handleHeadsetAction keeps that from
            // starting or pausing playback.
            registerTime = SystemClock.elapsedRealtime();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            ReceiverUtils.registerReceiver(context, this, filter, true);
            registered = true;
            Logger.d(TAG, "register mBluetoothHeadsetOn:" + bluetoothHeadsetOn + " mHeadsetOn:" + headsetOn);
        }
    }

    public void unregister() {
        if (registered) {
            Logger.d(TAG, "unregister");
            // Guarded by registered, so a second call, or a call before register(), does nothing.
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Logger.d(TAG, "onReceive action:" + intent);
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            // A missing extra yields -1 and is ignored. Only 0 (unplugged) and 1 (plugged) are
            // acted on.
            final int state = intent.getIntExtra("state", -1);
            if (state == 0) {
                handleHeadsetAction(context, false);
            } else if (state == 1) {
                handleHeadsetAction(context, true);
            }
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            final BluetoothDeviceType deviceType = findDeviceTypeFromIntent(intent);
            // Non audio/video Bluetooth devices, such as input devices, are dropped before any
            // state changes.
            if (!deviceType.isAudioVideo()) {
                return;
            }
            final int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, -1);
            final int prevState = intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
            Logger.d(TAG, "ACTION_CONNECTION_STATE_CHANGED state:" + state);
            if (BluetoothHeadset.STATE_CONNECTED == state) {
                if (deviceType.isHeadset()) {
                    MediaSessionManager.getInstance().setCarBluetoothConnected(true);
                }
                handleBluetoothHeadsetAction(true);
            } else if (BluetoothHeadset.STATE_DISCONNECTED == state) {
                // A disconnect that follows a connecting attempt is ignored
                if (prevState == BluetoothProfile.STATE_CONNECTING) {
                    return;
                }
                if (deviceType.isHeadset()) {
                    MediaSessionManager.getInstance().setCarBluetoothConnected(false);
                }
                handleBluetoothHeadsetAction(false);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            Logger.d(TAG, "ACTION_STATE_CHANGED state:" + state);
            // Every adapter state other than turning on or on, for example turning off, counts as
            // losing the Bluetooth headset, but only if one was recorded as on. The car flag is
            // not cleared on this path.
            if (state != BluetoothAdapter.STATE_TURNING_ON && state != BluetoothAdapter.STATE_ON && bluetoothHeadsetOn) {
                handleBluetoothHeadsetAction(false);
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
            // ACL link events are handled like profile connection changes, but there is no
            // connecting-state check, so a link drop always counts as a disconnect.
            final BluetoothDeviceType deviceType = findDeviceTypeFromIntent(intent);
            if (!deviceType.isAudioVideo()) {
                return;
            }
            if (deviceType.isHeadset()) {
                MediaSessionManager.getInstance().setCarBluetoothConnected(true);
            }
            handleBluetoothHeadsetAction(true);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
            final BluetoothDeviceType deviceType = findDeviceTypeFromIntent(intent);
            if (!deviceType.isAudioVideo()) {
                return;
            }
            if (deviceType.isHeadset()) {
                MediaSessionManager.getInstance().setCarBluetoothConnected(false);
            }
            handleBluetoothHeadsetAction(false);
        } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            handleBecomingNoisyAction();
        }
    }

    private void handleBecomingNoisyAction() {
        Logger.d(TAG, "handleBecomingNoisyAction:" + headsetOn + " mBluetoothHeadsetOn:" + bluetoothHeadsetOn);
        // Wired is checked before Bluetooth, so with both recorded on, only the wired-unplug path
        // runs. When neither is recorded on, playback is paused directly if either auto-stop
        // preference is enabled.
        if (headsetOn || headsetState == 1) {
            handleHeadsetAction(context, false);
        } else if (bluetoothHeadsetOn || headsetState == 2) {
            handleBluetoothHeadsetAction(false);
        } else if (MusicPreferences.getInstance().isBluetoothAutoStop() || MusicPreferences.getInstance().isHeadsetOutStop()) {
            AudioController.getInstance().pauseWithoutSlide();
        } else {
            Logger.d(TAG, "pauseWithOutSlide111:");
        }
    }

    private void handleBluetoothHeadsetAction(boolean on) {
        Logger.d(TAG, "handleBluetoothHeadsetAction bluetoothHeadsetOn:" + on);
        // The shared flag is updated first, so even an early return below leaves the new state
        // recorded.
        updateBluetoothHeadsetState(on);
        if (bluetoothHeadsetOn) {
            final boolean autoPlayPending = AudioHelper.getInstance().isAutoPlayPending();
            // A pending auto-play from audio focus wins, and Bluetooth auto-start is skipped
            // entirely.
            if (autoPlayPending) {
                Logger.d(TAG, "handleBluetoothHeadsetAction break by audio focus");
                return;
            }
            // Auto-start needs both the preference and an active app. It only schedules
            // playDelayed(3000) when nothing is already playing.
            if (MusicPreferences.getInstance().isBluetoothAutoStart() && MyApplication.isAppActive()) {
                if (!AudioController.getInstance().isPlaying()) {
                    Logger.d(TAG, "playDelayed111:");
                    AudioController.getInstance().playDelayed(3000);
                }
            }
        } else {
            // Disconnect pauses only when Bluetooth auto-stop is enabled. It does not look at the
            // wired state.
            if (MusicPreferences.getInstance().isBluetoothAutoStop()) {
                Logger.d(TAG, "pauseWithOutSlide22:");
                AudioController.getInstance().pauseWithoutSlide();
            }
        }
    }

    private void handleHeadsetAction(Context context, boolean headsetOn) {
        // State is recorded before the time guard, so early events still update headsetOn and
        // headsetState. Example: register at elapsed 10000 ms and plug in at 11500 ms; 11500 -
        // 10000 = 1500 < 2000, so the state becomes 1 but playback is not touched.
        updateHeadsetState(headsetOn);
        if (SystemClock.elapsedRealtime() - registerTime < 2000) {
            return;
        }
        Logger.d(TAG, "handleHeadsetAction :" + headsetOn);
        int callState = HighlightUtils.getCallState(context);
        // Only call state 0 lets playback react. Any other value leaves playback alone and logs
        // the call as the reason.
        if (callState == 0) {
            if (headsetOn) {
                final boolean autoPlayPending = AudioHelper.getInstance().isAutoPlayPending();
                if (!autoPlayPending) {
                    // Plug-in auto-play needs no pending auto-play, the headset-in preference and
                    // an active app. It then schedules playDelayed(3000) only when not already
                    // playing.
                    if (MusicPreferences.getInstance().isHeadsetInPlay() && MyApplication.isAppActive()) {
                        if (!AudioController.getInstance().isPlaying()) {
                            Logger.d(TAG, "playDelayed222:");
                            AudioController.getInstance().playDelayed(3000);
                        }
                    }
                } else {
                    Logger.d(TAG, "handleHeadsetAction break by audio focus");
                }
            } else {
                // Unplugging pauses only when the headset-out preference is on. Unlike plug-in, it
                // does not check for a pending auto-play.
                if (MusicPreferences.getInstance().isHeadsetOutStop()) {
                    Logger.d(TAG, "pauseWithOutSlide333:");
                    AudioController.getInstance().pauseWithoutSlide();
                }
            }
        } else {
            Logger.d(TAG, "handleHeadsetAction break by telephone");
        }
    }

    /**
     * Pairs a device's major class with its full class. Both start uncategorized, which matches
     * neither isAudioVideo() nor isHeadset().
     */
    private static final class BluetoothDeviceType {
        private int mMajorDeviceClass = BluetoothClass.Device.Major.UNCATEGORIZED;
        private int mDeviceClass = BluetoothClass.Device.Major.UNCATEGORIZED;

        public BluetoothDeviceType() {

        }

        public boolean isAudioVideo() {
            return mMajorDeviceClass == BluetoothClass.Device.Major.AUDIO_VIDEO;
        }

        /**
         * True only for car-audio and hands-free classes. Callers use it to decide what to pass to
         * setCarBluetoothConnected, so other audio/video devices such as plain headphones never
         * change that flag.
         */
        public boolean isHeadset() {
            return mDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || mDeviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
        }

        public void setDeviceClass(int deviceClass) {
            mDeviceClass = deviceClass;
        }

        public void setMajorDeviceClass(int majorDeviceClass) {
            mMajorDeviceClass = majorDeviceClass;
        }

        @Override
        public String toString() {
            // Used only in the debug logs of the two lookup methods.
            return "BluetoothDeviceType{" +
                    "mMajorDeviceClass=" + mMajorDeviceClass +
                    ", mDeviceClass=" + mDeviceClass +
                    '}';
        }
    }
}
