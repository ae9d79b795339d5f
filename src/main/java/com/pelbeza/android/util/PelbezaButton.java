package com.pelbeza.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * A button that applies layout params only once its current view animation ends.
 */
public class PelbezaButton extends Button {
	private RelativeLayout.LayoutParams pendingLayoutParams;
	
	public PelbezaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setPendingLayoutParams(RelativeLayout.LayoutParams layoutParams) {
		pendingLayoutParams = layoutParams;
	}
	
	@Override
	protected void onAnimationEnd() {
		if (pendingLayoutParams != null) {
			setLayoutParams(pendingLayoutParams);
			// Cleared so a later animation does not apply the same params again.
			pendingLayoutParams = null;
		}
		super.onAnimationEnd();
	}
}
