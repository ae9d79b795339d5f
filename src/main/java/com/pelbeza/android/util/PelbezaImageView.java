package com.pelbeza.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PelbezaImageView extends ImageView {
	private Bitmap pendingBitmap;
	
	public PelbezaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setPendingBitmap(Bitmap bitmap) {
		pendingBitmap = bitmap;
	}	
	
	/**
	 * Shows the pending bitmap. Applied on every animation end and never cleared. A null pending
	 * bitmap clears the image.
	 */
	public final void showPendingBitmap() {
		setImageBitmap(pendingBitmap);
	}

	@Override
	protected void onAnimationEnd() {
		showPendingBitmap();
		super.onAnimationEnd();
	}
}
