/*
 * Runs on the UI thread and calls the dialog activity's showNextPage with the view held by the
 * timer task.
 */
package com.pelbeza.android.activity;

// Show next page runnable
final class ShowNextPageRunnable implements Runnable
{
	final DialogPageTimerTask parent;

	ShowNextPageRunnable(DialogPageTimerTask parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.activity.showNextPage(parent.view);
	}
}
