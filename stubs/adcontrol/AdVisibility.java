// Stand-in for the ad SDK's visibility switches (adcontrol.AdVisibility, an ad service that can't
// be had): every ad is hidden.
package adcontrol;

public class AdVisibility {

	public static boolean isAllAdsHidden() {
		return true;
	}

	public static boolean isEnterAdHidden() {
		return true;
	}
}
