// Stand-in for the ad SDK's enter-ad controller (adcontrol.AdController, an ad service that can't
// be had): the enter ad never runs.
package adcontrol;

public class AdController {

	public static boolean isEnterAdExecuted() {
		return false;
	}
}
