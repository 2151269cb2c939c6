// Stand-in for the ad SDK's app-open callback (adgroup.AppOpenCallback, an ad service that can't
// be had).
package adgroup;

public interface AppOpenCallback {

	void onShowResult(boolean shown);
}
