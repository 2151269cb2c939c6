// Stand-in for the app wall's animated entry (com.prisario.appwall.AppWallAnimLayout, an ad
// service that can't be had): a plain frame that holds the views its layout puts in it.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AppWallAnimLayout extends FrameLayout {

	public AppWallAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
