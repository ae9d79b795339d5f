/*
 * Runs on the UI thread after a bucket download and starts caching the downloaded file for the
 * course id held by the parent callback.
 */
package com.pelbeza.android.activity;

// Download complete runnable, starts caching
final class DownloadCompleteRunnable implements Runnable
{
	final DownloadCallback parent;
	final String destFile;

	DownloadCompleteRunnable(DownloadCallback parent, String destFile)
	{
		this.parent = parent;
		this.destFile = destFile;
	}

	@Override
	public final void run()
	{
		parent.parent.activity.startCaching(parent.bucketKey, destFile);
	}
}
