package videoevent;

/**
 * Asks the list of the given target to lay its items out in another view type.
 */
public class LayoutChangeEvent {
    private final int target;
    private final int viewType;

    public LayoutChangeEvent(int target, int viewType) {
        this.target = target;
        this.viewType = viewType;
    }

    public int getTarget() {
        return this.target;
    }

    public int getViewType() {
        return this.viewType;
    }
}
