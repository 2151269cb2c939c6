package settings;

/**
 * Posted when the setting that shows recently played videos on the list page changes.
 */
public class RecentPlayEvent {
}
