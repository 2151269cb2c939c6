/*
 * Watches wired headset plug events, Bluetooth headset connection changes and Bluetooth adapter
 * state changes, and pauses playback or schedules a play toggle according to user settings.
 * register() records whether a Bluetooth headset or A2DP device is already connected, stamps the
 * registration time and subscribes to all three broadcasts. onReceive() then routes each action to
 * its own branch. The bluetoothHeadsetConnected flag is shared between the connection and adapter
 * branches, so turning the adapter off pauses only when a headset was known to be connected. Wired
 * events are ignored during a call and for one second after registration.
 */
package com.prisario.mediaplayer.player.module;

import android.Manifest;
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
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.playback.AudioHelper;
import app.player.AudioController;

import util.Logger;
import util.AppContext;
import util.DeviceUtils;
import util.ReceiverUtils;

import settings.AppSettings;

import permission.PermissionChecker;

public class HeadsetPlugController extends BroadcastReceiver {

    /**
     * Lazily created singleton bound to the context that AppContext supplies. The public
     * constructor still allows separate instances, each with its own registration state.
     */
    @SuppressLint("StaticFieldLeak")
    private static HeadsetPlugController instance;
    private Context context;
    /**
     * Time of the last register() call. Only register() updates it, so the one-second filter in
     * handleHeadsetAction applies just after registration.
     */
    private long lastEventTime;
    /**
     * True when a Bluetooth headset was connected at registration or a CONNECTED event has arrived
     * since. onReceive clears it on most other handled events, and it is read only when the
     * adapter leaves the on state.
     */
    private boolean bluetoothHeadsetConnected;
    /**
     * Guards register() and unregister(), so the receiver is added and removed at most once per
     * cycle and unregisterReceiver is never called while not registered.
     */
    private boolean registered;

    public HeadsetPlugController(Context context) {
        this.context = context;
    }

    /**
     * The unsynchronized null test skips locking once the instance exists. The second test inside
     * the lock keeps two racing threads from both constructing one.
     */
    public static HeadsetPlugController getInstance() {
        if (instance == null) {
            synchronized (HeadsetPlugController.class) {
                if (instance == null) {
                    instance = new HeadsetPlugController(AppContext.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * call state
     */
    public static int getCallState(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                return manager.getCallState();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing service or a failed query counts as no call in progress.
        return TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * State 0 pauses if the unplug setting is on, and state 1 may schedule a delayed toggle. Any
     * other state, or a missing "state" extra, does nothing.
     */
    private void handleHeadsetAction(Context context, Intent intent) {
        if (Logger.DEBUG) {
            Log.e("HeadsetPlugController", "handleHeadsetAction");
        }

        // 注册后一秒内的广播不处理
        if (System.currentTimeMillis() - lastEventTime < 1000) {
            return;
        }

        // 电话接听, 忽略耳机插拔
        if (getCallState(context) != TelephonyManager.CALL_STATE_IDLE) {
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "handleHeadsetAction break by telephone");
            }
            return;
        }

        if (intent.hasExtra("state")) {
            int state = intent.getIntExtra("state", 0);
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "headset state:" + state);
            }
            switch (state) {
                case 0: // Headset disconnected
                    // Unlike the Bluetooth disconnect path, this pauses without first checking
                    // isPlaying().
                    if (AppSettings.getInstance().isPauseOnHeadsetUnplug()) {
                        AudioController.getInstance().pause();
                    }
                    break;
                case 1: // Headset connected
                    //音频资源占用, 忽略耳机插拔
                    if (AudioHelper.getInstance().isAutoPlayPending()) {
                        if (Logger.DEBUG) {
                            Log.e("HeadsetPlugController", "handleHeadsetAction break by audio focus");
                        }
                        break;
                    }
                    if (!AudioController.getInstance().isPlaying() && AppSettings.getInstance().isPlayOnHeadsetPlug()) {
                        // This schedules a toggle, not a play, 1500 ms later. Like the Bluetooth
                        // path, it is scheduled only while playback is not running.
                        AudioController.getInstance().scheduleTogglePlay(1500);
                    }
                    break;
            }
        }
    }

    /**
     * Accepts the device only if its class is one of five audio classes: headset, car audio,
     * hands-free, portable audio or headphones. A missing device or class throws inside the try
     * and yields false.
     */
    private boolean isHeadsetDevice(Intent intent) {
        try {
            BluetoothDevice bluetoothDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            BluetoothClass bluetoothClass = bluetoothDevice.getBluetoothClass();
            int deviceClass = bluetoothClass.getDeviceClass();
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "device:" + deviceClass);
            }
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                    || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the default adapter has a HEADSET profile, or failing that an A2DP
     * profile, in the connected state. No adapter, a missing BLUETOOTH_CONNECT permission on
     * UPSIDE_DOWN_CAKE or later, or any thrown exception gives false.
     */
    public boolean checkBluetoothHeadsetConnected() {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            return false;
        }
        try {
            if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.UPSIDE_DOWN_CAKE) && !PermissionChecker.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)) {
                return false;
            }
            if (defaultAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
                return true;
            }
            return defaultAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Sets the baseline flag and timestamp before subscribing, so a broadcast delivered during
     * registration sees fresh values. A second call while registered does nothing.
     */
    public void register() {
        if (!registered) {
            bluetoothHeadsetConnected = checkBluetoothHeadsetConnected();
            lastEventTime = System.currentTimeMillis();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            ReceiverUtils.registerReceiver(context, this, filter, true);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    /**
     * Unhandled actions return early. Handled ones that do not return inside their branch fall
     * through to clear bluetoothHeadsetConnected at the end, and this includes every wired plug
     * event.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            handleHeadsetAction(context, intent);
        } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            // Connection changes from other device classes are ignored and leave the flag
            // untouched.
            if (!isHeadsetDevice(intent)) {
                return;
            }
            // A missing state extra yields -1, which lands in the default case and is ignored.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
            int previousState = intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "Bluetooth headset state:" + state);
            }
            switch (state) {
                case BluetoothProfile.STATE_CONNECTING: // 蓝牙连接中
                    return;
                case BluetoothProfile.STATE_CONNECTED: // 耳机连接成功
                    // The toggle here waits 3000 ms, against 1500 ms on the wired path. The flag
                    // is set whether or not a toggle is scheduled.
                    if (!AudioController.getInstance().isPlaying() && AppSettings.getInstance().isPlayOnBluetoothConnect()) {
                        AudioController.getInstance().scheduleTogglePlay(3000);
                    }
                    bluetoothHeadsetConnected = true;
                    return;
                case BluetoothProfile.STATE_DISCONNECTING: // 耳机断连中
                default:
                    return;
                case BluetoothProfile.STATE_DISCONNECTED: // 耳机断连成功
                    if (previousState == BluetoothProfile.STATE_CONNECTING) {
                        // 连接失败, 不处理
                        return;
                    }
                    // Pauses only if currently playing and the Bluetooth-disconnect setting is on,
                    // then breaks to clear the flag.
                    if (AudioController.getInstance().isPlaying() && AppSettings.getInstance().isPauseOnBluetoothDisconnect()) {
                        AudioController.getInstance().pause();
                    }
                    break;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (Logger.DEBUG) {
                Log.e("HeadsetPlugController", "Bluetooth state:" + state);
            }
            // Only states other than on or turning on reach the pause check, for example off,
            // turning off, or -1 for a missing extra.
            switch (state) {
                case BluetoothAdapter.STATE_TURNING_ON:
                case BluetoothAdapter.STATE_ON:
                    return;
                default:
                    // The flag separates an adapter shutdown that dropped a connected headset from
                    // one with no headset. Either way the flag is cleared afterwards.
                    if (bluetoothHeadsetConnected) {
                        if (AudioController.getInstance().isPlaying() && AppSettings.getInstance().isPauseOnBluetoothDisconnect()) {
                            AudioController.getInstance().pause();
                        }
                    }
                    break;
            }
        } else {
            return;
        }
        bluetoothHeadsetConnected = false;
    }
}
