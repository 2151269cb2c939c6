// Stand-in for the ad SDK's native-ad group (adgroup.NativeAdGroup, an ad service that can't be
// had): it never has an ad, so its container stays empty.
package adgroup;

import com.prisario.adv.NativeAdsContainer;

public class NativeAdGroup extends AdGroup {

	private NativeAdsContainer container;

	public NativeAdGroup() {
		super(4);
	}

	public void setContainer(NativeAdsContainer container) {
		this.container = container;
	}
}
