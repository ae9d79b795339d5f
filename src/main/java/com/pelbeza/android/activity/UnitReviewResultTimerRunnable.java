/*
 * Reveals one tree image on the review result screen and, while index is below correctCount, asks
 * the activity to schedule the next index.
 */
package com.pelbeza.android.activity;

final class UnitReviewResultTimerRunnable implements Runnable
{
    final UnitReviewResultTimerTask timerTask;

    UnitReviewResultTimerRunnable(UnitReviewResultTimerTask unitReviewResultTimerTask)
    {
        timerTask = unitReviewResultTimerTask;
    }

    @Override
    public final void run()
    {
        // index counts from 1, so index 3 makes image 2 opaque, and the chain continues only while
        // index is below correctCount.
        timerTask.activity.treeImages[timerTask.index - 1].setAlpha(255);
        if(timerTask.index < timerTask.activity.correctCount)
            timerTask.activity.scheduleTreeAnimation(1 + timerTask.index);
    }
}
