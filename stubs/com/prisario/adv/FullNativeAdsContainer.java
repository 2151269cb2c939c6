// Stand-in for the ad SDK's full-screen native-ad view (com.prisario.adv.FullNativeAdsContainer,
// an ad service that can't be had): it stays empty.
package com.prisario.adv;

import android.content.Context;

public class FullNativeAdsContainer extends NativeAdsContainer {

	public FullNativeAdsContainer(Context context) {
		super(context);
	}
}
