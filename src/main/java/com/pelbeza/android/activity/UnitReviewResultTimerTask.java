/*
 * Runs on the Timer's thread and posts a UnitReviewResultTimerRunnable to the UI thread, since the
 * result screen's views may only change there.
 */
package com.pelbeza.android.activity;

import java.util.TimerTask;

final class UnitReviewResultTimerTask extends TimerTask
{
    final UnitReviewResultActivity activity;
    final int index;

    UnitReviewResultTimerTask(UnitReviewResultActivity unitReviewResultActivity, int index)
    {
        activity = unitReviewResultActivity;
        this.index = index;
    }

    @Override
    public final void run()
    {
        activity.runOnUiThread(new UnitReviewResultTimerRunnable(this));
    }
}
