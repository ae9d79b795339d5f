package com.pelbeza.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

// Animation listener that puts the view at the start position when the animation ends
final class ExerciseType2AnimationListener implements Animation.AnimationListener
{
	final ExerciseType2Activity activity;
	final View view;

	ExerciseType2AnimationListener(ExerciseType2Activity activity, View view)
	{
		this.activity = activity;
		this.view = view;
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
		// The cast requires the view's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
		// Margins go back to the activity's startX and startY, and the words can be dragged again.
		lp.setMargins(activity.startX, activity.startY, 0, 0);
		view.setLayoutParams(lp);
		activity.enableDragging();
	}
}
