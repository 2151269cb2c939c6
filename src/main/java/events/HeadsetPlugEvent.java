package events;

/**
 * A headset was connected; the settings re-read the Bluetooth headset state.
 */
public class HeadsetPlugEvent {
}
