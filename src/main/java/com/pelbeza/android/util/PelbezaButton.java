package com.pelbeza.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A word button of exercise 3; ExerciseType3SwapAnimationListener moves it when its swap ends.
 */
public class PelbezaButton extends Button {
	public PelbezaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
