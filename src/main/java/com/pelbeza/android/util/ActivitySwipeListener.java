package com.pelbeza.android.util;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Helper class for dealing with the touch screen motions on the activity canvas.
 */
public final class ActivitySwipeListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	private Activity activity;
	
	public ActivitySwipeListener(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Captures swipe motions to the Exercise Activity.
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings that drift more than 250 px vertically are ignored. A horizontal move over 120 px
		// at over 200 px/s changes exercise. For example, 150 px leftwards at 300 px/s starts the
		// next one.
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 250) {
				return false;
			}
			
			// Right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	PelbezaUtils.startNextExercise(activity);
            }  
            // Left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	PelbezaUtils.startPreviousExercise(activity);
            } 
		} catch (Exception e) {
			// nothing
		}
		// Always false, so the fling is never reported as consumed.
		return false;
	}
}
