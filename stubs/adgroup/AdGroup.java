// Stand-in for the ad SDK's ad group (adgroup.AdGroup, an ad service that can't be had). A group
// never has an ad: a load gets no fill and a show tells the callback that nothing showed.
package adgroup;

import android.app.Activity;

public abstract class AdGroup {

	private final int type;
	private AppOpenCallback callback;

	protected AdGroup(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setCallback(AppOpenCallback callback) {
		this.callback = callback;
	}

	public void load() {
	}

	/**
	 * Returns whether an ad showed: never here.
	 */
	public boolean show(Activity activity) {
		if (callback != null)
			callback.onShowResult(false);
		return false;
	}
}
