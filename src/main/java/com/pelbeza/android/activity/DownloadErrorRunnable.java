/*
 * Runs on the UI thread when unzipping fails: it closes the progress dialog, then starts the
 * download of the same course again.
 */
package com.pelbeza.android.activity;

// Unzip error runnable, starts the download again
final class DownloadErrorRunnable implements Runnable
{
	final ContentDownloadCallback parent;

	DownloadErrorRunnable(ContentDownloadCallback parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.parent.activity.progressDialog.dismiss();
		parent.parent.activity.startDownload(parent.courseId);
	}
}
