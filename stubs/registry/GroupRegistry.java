// Stand-in for the ad SDK's group registry (registry.GroupRegistry, an ad service that can't be
// had). No ad configuration ever arrives, so it holds no group: every load gets no fill and every
// look-up finds nothing, which sends the app down its no-ad paths.
package registry;

import adgroup.AdGroup;

public class GroupRegistry {

	private int intervalMs;

	public void setIntervalMs(int intervalMs) {
		this.intervalMs = intervalMs;
	}

	public void load(String name) {
	}

	public boolean contains(String name) {
		return false;
	}

	public AdGroup getGroup(String name) {
		return null;
	}
}
