/*
 * Runs on the UI thread after a failed bucket download: it closes the progress dialog, then shows
 * the activity's dialog with id 5.
 */
package com.pelbeza.android.activity;

// Download failed runnable, shows the error dialog
final class DownloadFailedRunnable implements Runnable
{
	final DownloadCallback parent;

	DownloadFailedRunnable(DownloadCallback parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.parent.activity.progressDialog.dismiss();
		parent.parent.activity.showDialog(5);
	}
}
