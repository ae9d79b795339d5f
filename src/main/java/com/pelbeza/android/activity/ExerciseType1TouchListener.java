/*
 * Passes every touch on the view to the activity's gestureDetector and returns its result, so the
 * event counts as consumed only when the detector handles it.
 */
package com.pelbeza.android.activity;

import android.view.MotionEvent;
import android.view.View;

// Touch listener that forwards events to the gesture detector
final class ExerciseType1TouchListener implements View.OnTouchListener
{
	final ExerciseType1Activity activity;

	ExerciseType1TouchListener(ExerciseType1Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event)
	{
		return activity.gestureDetector.onTouchEvent(event);
	}
}
