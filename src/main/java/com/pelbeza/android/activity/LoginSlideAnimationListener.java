/*
 * When a slide animation on the voucher layout ends, sets the layout's final left margin: 0 when
 * visible is true, otherwise -200 dp converted to pixels, which moves the layout off to the left.
 */
package com.pelbeza.android.activity;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.pelbeza.android.util.PelbezaUtils;

// Animation listener that moves the voucher layout in or out when the slide ends
final class LoginSlideAnimationListener implements Animation.AnimationListener
{
	final LoginActivity activity;
	final boolean visible;

	LoginSlideAnimationListener(LoginActivity activity, boolean visible)
	{
		this.activity = activity;
		this.visible = visible;
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{

	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{

	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		// The cast requires the voucher layout's parent to be a LinearLayout.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.voucherLayout.getLayoutParams();
		// The visible flag is fixed at construction, so a separate listener is needed for each
		// direction.
		if (visible) layoutParams.leftMargin = 0;
		else layoutParams.leftMargin = PelbezaUtils.dpToPx(activity, -200);
		activity.voucherLayout.setPendingLayoutParams(layoutParams);
	}
}
