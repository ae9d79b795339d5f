package com.pelbeza.android.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelbeza.android.activity.VocabularyActivity;

/**
 * Helper class for dealing with the touch screen motions on the activity canvas.
 */
public final class VocabularySwipeListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
		
	private VocabularyActivity vocabularyActivity;

	public VocabularySwipeListener(VocabularyActivity activity) {
		vocabularyActivity = activity;
	}
	
	/**
	 * Captures swipe motions to the Vocabulary Activity.
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Same thresholds as the exercise swipe. Vertical drift over 250 px is ignored, and a
		// horizontal move over 120 px at over 200 px/s shows the next or previous entity.
		// Exceptions are swallowed.
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 250) {
				return false;
			}
			
			// Right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	vocabularyActivity.showNextEntity();
            }  
            // Left to right swipe
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	vocabularyActivity.showPreviousEntity();
            } 
		} catch (Exception e) {
			// nothing
		}
		// Always false, so the fling is never consumed.
		return false;
	}

}
