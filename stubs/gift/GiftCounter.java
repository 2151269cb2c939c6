// Stand-in for the ad SDK's gift counter (gift.GiftCounter, an ad service that can't be had): no
// gift is ever offered.
package gift;

public class GiftCounter {

	public static int getAppOpenCount() {
		return 0;
	}

	public static int getMode() {
		return 0;
	}

	public static int getDialogInterval(int interval) {
		return interval;
	}
}
