/*
 * Timer task that, on each run, posts a ShowNextPageRunnable to the activity's UI thread, so
 * showNextPage(view) runs there and not on the timer thread.
 */
package com.pelbeza.android.activity;

import android.view.View;

import java.util.TimerTask;

// Dialog page timer task
final class DialogPageTimerTask extends TimerTask
{
	final DialogQuestionActivity activity;
	final View view;

	DialogPageTimerTask(DialogQuestionActivity activity, View view)
	{
		super();
		this.activity = activity;
		this.view = view;
	}

	@Override
	public final void run()
	{
		activity.runOnUiThread(new ShowNextPageRunnable(this));
	}
}
