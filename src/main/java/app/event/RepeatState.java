/*
 * Immutable pair of ints: mode drives isActive (nonzero) and isNotSingle (not 1), and value
 * filters states, with -1 matching any state.
 */
package app.event;

public class RepeatState {
  private int mode, value;

  private RepeatState(int mode, int value) {
    this.mode = mode;
    this.value = value;
  }

  public static RepeatState of(int mode, int value) {
    return new RepeatState(mode, value);
  }

  public boolean matches(int state) {
    return value == -1 || value == state;
  }

  public boolean isNotSingle() {
    return mode != 1;
  }

  public boolean isActive() {
    return mode != 0;
  }
}
