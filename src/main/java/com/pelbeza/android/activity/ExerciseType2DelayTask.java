package com.pelbeza.android.activity;

import com.pelbeza.android.util.PelbezaUtils;

import java.util.TimerTask;

// Timer task that moves on to the next exercise
final class ExerciseType2DelayTask extends TimerTask
{
	final ExerciseType2Activity activity;

	ExerciseType2DelayTask(ExerciseType2Activity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		// Runs on the timer thread that fired the task, not on the UI thread.
		PelbezaUtils.startNextExercise(activity);
	}
}
