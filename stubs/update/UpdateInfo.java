// Stand-in for the update check's result (update.UpdateInfo, an update service that can't be had).
package update;

public class UpdateInfo {

	private final boolean upToDate;

	public UpdateInfo(boolean upToDate) {
		this.upToDate = upToDate;
	}

	public boolean isUpToDate() {
		return upToDate;
	}
}
