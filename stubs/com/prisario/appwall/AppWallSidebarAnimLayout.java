// Stand-in for the app wall's entry in the side menu (com.prisario.appwall.AppWallSidebarAnimLayout,
// an ad service that can't be had): it never animates, so reset has nothing to undo.
package com.prisario.appwall;

import android.content.Context;
import android.util.AttributeSet;

public class AppWallSidebarAnimLayout extends AppWallAnimLayout {

	public AppWallSidebarAnimLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void reset() {
	}
}
