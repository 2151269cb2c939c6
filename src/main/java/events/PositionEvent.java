/*
 * Carries a list position; the only constructor always sets offset to 0.
 */
package events;

public class PositionEvent {

    public final int position;
    public final int offset;

    public PositionEvent(int position) {
        this.position = position;
        offset = 0;
    }
}
