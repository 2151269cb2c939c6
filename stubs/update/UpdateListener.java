// Stand-in for the update check's listener (update.UpdateListener, an update service that can't be had).
package update;

public interface UpdateListener {

	void onUpdateChecked(UpdateInfo info);
}
