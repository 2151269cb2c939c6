/*
 * Background color and scheme flag from createStyle; isDarkTheme true selects black-based text.
 */
package app.notification;

public class NotificationColors {
    public int backgroundColor;
    public boolean isDarkTheme;
}
