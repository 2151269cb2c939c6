// Stand-in for the ad SDK's base ad settings (adconfig.AdSettingBase, an ad service that can't be
// had).
package adconfig;

import android.app.Activity;

import params.InterstitialParams;

public class AdSettingBase extends InterstitialParams {

	protected boolean finishActivityWhenAdOpened;
	protected boolean showGiftAdWhenFailed;

	public AdSettingBase(Activity activity) {
		super(activity);
	}

	public boolean isFinishActivityWhenAdOpened() {
		return finishActivityWhenAdOpened;
	}

	public boolean isShowGiftAdWhenFailed() {
		return showGiftAdWhenFailed;
	}
}
