package events;

/**
 * Each flag is a single bit, so flags can be OR'd together. For example, FLAG_ONE | FLAG_THREE is
 * 5, and toString prints "101".
 */
public class EffectGroupChangedEvent {
    private final int changeFlag;
    public static int FLAG_ONE = 1;
    public static int FLAG_TWO = 1 << 1;
    public static int FLAG_THREE = 1 << 2;
    public static int FLAG_FOUR = 1 << 3;
    public static int FLAG_FIVE = 1 << 4;
    public static int FLAG_SIX = 1 << 5;

    public EffectGroupChangedEvent(int changeFlag) {
        this.changeFlag = changeFlag;
    }

    public boolean isFlagTwo() {
        return (this.changeFlag & FLAG_TWO) != 0;
    }

    public boolean isFlagOne() {
        return (this.changeFlag & FLAG_ONE) != 0;
    }

    public boolean isFlagFour() {
        return (this.changeFlag & FLAG_FOUR) != 0;
    }

    public boolean isFlagThree() {
        return (this.changeFlag & FLAG_THREE) != 0;
    }

    public boolean isFlagSix() {
        return (this.changeFlag & FLAG_SIX) != 0;
    }

    public boolean isFlagFive() {
        return (this.changeFlag & FLAG_FIVE) != 0;
    }

    @Override
    public String toString() {
        return "EventEffectGroupChanged{changeFlag=" + Integer.toBinaryString(this.changeFlag) + '}';
    }
}
