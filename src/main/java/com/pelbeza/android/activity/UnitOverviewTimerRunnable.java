/*
 * Reveals one tree image of the unit overview on the UI thread and, while index is below the
 * activity's progress, asks the activity to schedule index + 1.
 */
package com.pelbeza.android.activity;

final class UnitOverviewTimerRunnable implements Runnable
{
    final UnitOverviewTimerTask timerTask;

    UnitOverviewTimerRunnable(UnitOverviewTimerTask unitOverviewTimerTask)
    {
        timerTask = unitOverviewTimerTask;
    }

    @Override
    public final void run()
    {
        timerTask.activity.treeImages[timerTask.index].setAlpha(255);
        // With progress 2, index 1 shows image 1 and requests 2; at index 2 the image shows and
        // the chain stops.
        if(timerTask.index < timerTask.activity.progress)
            timerTask.activity.scheduleTreeAnimation(1 + timerTask.index);
    }
}
