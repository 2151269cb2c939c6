// Stand-in for the ad SDK's native-ad view (com.prisario.adv.NativeAdsContainer, an ad service
// that can't be had): every load gets no fill, so it stays empty and its listener is never told of
// an ad view.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdsContainer extends FrameLayout {

	public interface OnNativeViewChangedListener {
		void onNativeViewChanged(NativeAdView ad);
	}

	private String groupName;
	private int inflateLayoutId;
	private boolean autoControl = true;
	private OnNativeViewChangedListener listener;

	public NativeAdsContainer(Context context) {
		super(context);
	}

	public NativeAdsContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setInflateLayoutId(int inflateLayoutId) {
		this.inflateLayoutId = inflateLayoutId;
	}

	public void setAutoControl(boolean autoControl) {
		this.autoControl = autoControl;
	}

	public void setOnNativeViewChangedListener(OnNativeViewChangedListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
	}

	public void destroy() {
		removeAllViews();
	}
}
