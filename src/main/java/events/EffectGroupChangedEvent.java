/*
 * Reports which parts of an effect group's state changed, packed as bits of one int. Each isXxx
 * method tests exactly one bit against its flag constant, so several of them can be true for the
 * same event.
 */
package events;

/**
 * Each flag is a single bit, so flags can be OR'd together. For example, FLAG_ENABLED |
 * FLAG_THREE is 5, and toString prints "101".
 */
public class EffectGroupChangedEvent {
    /**
     * Any combination of the flag constants; bits above FLAG_GROUP are not tested by any query
     * method.
     */
    private final int changeFlag;
    public static int FLAG_ENABLED = 1;
    public static int FLAG_GROUP_LIST = 1 << 1;
    public static int FLAG_THREE = 1 << 2;
    public static int FLAG_EQUALIZER = 1 << 3;
    public static int FLAG_TEMPO = 1 << 4;
    public static int FLAG_GROUP = 1 << 5;

    public EffectGroupChangedEvent(int changeFlag) {
        this.changeFlag = changeFlag;
    }

    public boolean isGroupListChanged() {
        return (this.changeFlag & FLAG_GROUP_LIST) != 0;
    }

    public boolean isEnabledChanged() {
        return (this.changeFlag & FLAG_ENABLED) != 0;
    }

    public boolean isEqualizerChanged() {
        return (this.changeFlag & FLAG_EQUALIZER) != 0;
    }

    public boolean isFlagThree() {
        return (this.changeFlag & FLAG_THREE) != 0;
    }

    public boolean isGroupChanged() {
        return (this.changeFlag & FLAG_GROUP) != 0;
    }

    public boolean isTempoChanged() {
        return (this.changeFlag & FLAG_TEMPO) != 0;
    }

    @Override
    public String toString() {
        // Integer.toBinaryString drops leading zeros, so FLAG_GROUP alone prints "100000" and a
        // flag of zero prints "0".
        return "EventEffectGroupChanged{changeFlag=" + Integer.toBinaryString(this.changeFlag) + '}';
    }
}
