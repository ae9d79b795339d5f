package com.pelbeza.android.util;

import android.widget.TextView;

import com.pelbeza.android.activity.ExerciseType2Activity;

/**
 * Our custom implementation of a text element for the <code>ExerciseType2Activity</code>.
 * This is an animating component that <code>ExerciseType2Activity</code> creates, animates
 * for purposes of exercises, and re-incorporates into the normal activity flow when finished.
 */
public final class ExerciseTextView extends TextView {
	private ExerciseType2Activity activity;
	
	/**
	 * The view is built on the application context, but the activity is kept so dragging can be
	 * re-enabled when the animation ends.
	 */
	public ExerciseTextView(ExerciseType2Activity context) {
		super(context.getApplicationContext());
		activity = context;
	}
	
	@Override
	protected final void onAnimationEnd() {
		activity.enableDragging();
		super.onAnimationEnd();
	}
}
