// Stand-in for the maker's base library class
// com.lb.library.configuration.ConfigurationLinearLayout (not served by any registry), written
// from its caller: a LinearLayout that tells a listener when its size changes.
package com.lb.library.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ConfigurationLinearLayout extends LinearLayout {

	public interface OnViewSizeChangeListener {
		void onViewSizeChanged(View view, int w, int h);
	}

	private OnViewSizeChangeListener listener;

	public ConfigurationLinearLayout(Context context) {
		super(context);
	}

	public ConfigurationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewSizeChangeListener(OnViewSizeChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null)
			listener.onViewSizeChanged(this, w, h);
	}
}
