// Stand-in for Google Mobile Ads' NativeAdView (com.google.android.gms.ads.nativead.NativeAdView,
// an ad service left out): no native ad is ever made, so it is only the type the app names.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

	public NativeAdView(Context context) {
		super(context);
	}
}
