package com.pelbeza.android.activity;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

// Animation listener that sets the swapped buttons to their new holder
final class ExerciseType3SwapAnimationListener implements Animation.AnimationListener
{
	final ExerciseType3Activity activity;
	final int index;
	final int previousIndex;
	final View view;

	ExerciseType3SwapAnimationListener(ExerciseType3Activity activity, int index, int previousIndex, View view)
	{
		this.activity = activity;
		this.index = index;
		this.previousIndex = previousIndex;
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
		// The button now at index gets the downLeft/downTop margins. It must be in a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.slots[index].getLayoutParams();
		lp.setMargins(activity.downLeft, activity.downTop, 0, 0);
		activity.slots[index].setLayoutParams(lp);
		// A negative previousIndex means the moved view came from no slot. Otherwise the displaced
		// button takes its old slot, swapping the two.
		if (previousIndex >= 0) activity.slots[previousIndex] = activity.slots[index];
		activity.slots[index] = (Button) view;
		// Order is checked only after the slots array is updated.
		activity.correctOrder();
	}
}
