/*
 * Receives the result of unzipping one course and moves the reaction onto the UI thread of the
 * parent handler's activity. Success runs UnzipSuccessRunnable; failure runs
 * DownloadErrorRunnable, which starts the download again.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.net.DownloadListener;

// Listener for unzipping the content of a single course
final class ContentDownloadCallback implements DownloadListener
{
	final ContentDownloadHandler parent;
	final String courseId;

	ContentDownloadCallback(ContentDownloadHandler parent, String courseId)
	{
		this.parent = parent;
		this.courseId = courseId;
	}

	// after the content was unpacked
	@Override
	public final void onComplete(int requestCode, Object data)
	{
		parent.activity.runOnUiThread(new UnzipSuccessRunnable(this));
	}

	@Override
	public final void onError(int requestCode, Exception ex, String errorMessage)
	{
		parent.activity.runOnUiThread(new DownloadErrorRunnable(this));
	}

	/**
	 * Progress and size reports are ignored while unzipping.
	 */
	@Override
	public final void onProgress(int progress)
	{

	}

	@Override
	public final void onSize(long size)
	{

	}
}
