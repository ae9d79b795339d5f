package com.pelbeza.android.activity;

import android.view.View;

import com.pelbeza.android.util.PelbezaUtils;

// Click listener that goes back to the previous exercise
final class ExerciseType3ClickListener implements View.OnClickListener
{
	final ExerciseType3Activity activity;

	ExerciseType3ClickListener(ExerciseType3Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
		// Any click goes back to the previous exercise, whatever view was clicked.
		PelbezaUtils.startPreviousExercise(activity);
	}
}
