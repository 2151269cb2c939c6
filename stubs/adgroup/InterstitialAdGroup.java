// Stand-in for the ad SDK's interstitial group (adgroup.InterstitialAdGroup, an ad service that
// can't be had): it never has an ad.
package adgroup;

public class InterstitialAdGroup extends AdGroup {

	public InterstitialAdGroup() {
		super(2);
	}
}
