/*
 * Holds layout params and applies them when the current view animation ends, so an animated layout
 * takes its new position only once the animation finishes.
 */
package com.pelbeza.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PelbezaRelativeLayout extends RelativeLayout {
	private LinearLayout.LayoutParams pendingLayoutParams;
	
	public PelbezaRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setPendingLayoutParams(LinearLayout.LayoutParams layoutParams) {
		pendingLayoutParams = layoutParams;
	}
	
	@Override
	protected void onAnimationEnd() {
		// Params are applied once and then cleared, so later animation ends leave the layout alone
		// until new params are set.
		if (pendingLayoutParams != null) {
			setLayoutParams(pendingLayoutParams);
			pendingLayoutParams = null;
		}
		super.onAnimationEnd();
	}
}
