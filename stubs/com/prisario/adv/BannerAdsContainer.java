// Stand-in for the ad SDK's banner view (com.prisario.adv.BannerAdsContainer, an ad service that
// can't be had): no banner ever loads, so it stays empty and takes no room.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerAdsContainer extends FrameLayout {

	private boolean adEnable = true;

	public BannerAdsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void setAdEnable(boolean adEnable) {
		this.adEnable = adEnable;
	}
}
