/*
 * Receives the formatted date and time strings on each clock tick.
 */
package lockscreen;

public interface TimeListener {
    void onTimeChanged(String date, String time);
}
