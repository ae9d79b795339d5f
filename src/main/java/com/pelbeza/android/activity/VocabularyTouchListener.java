/*
 * Passes every touch on the root and center views to the activity's gestureDetector, and returns
 * the detector's result as whether the touch was consumed. setRootTouchEnabled attaches and
 * removes this listener.
 */
package com.pelbeza.android.activity;

import android.view.MotionEvent;
import android.view.View;

final class VocabularyTouchListener implements View.OnTouchListener
{
    final VocabularyActivity activity;

    VocabularyTouchListener(VocabularyActivity vocabularyActivity)
    {
        activity = vocabularyActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        return activity.gestureDetector.onTouchEvent(event);
    }
}
