/*
 * Runs on the Timer's thread, so it only posts a UnitOverviewTimerRunnable to the UI thread, where
 * the activity's views may be changed.
 */
package com.pelbeza.android.activity;

import java.util.TimerTask;

final class UnitOverviewTimerTask extends TimerTask
{
    final UnitOverviewActivity activity;
    final int index;

    UnitOverviewTimerTask(UnitOverviewActivity unitOverviewActivity, int index)
    {
        activity = unitOverviewActivity;
        this.index = index;
    }

    @Override
    public final void run()
    {
        activity.runOnUiThread(new UnitOverviewTimerRunnable(this));
    }
}
