/*
 * Listens to one course's zip download, keyed by the id given by BucketDownloadHandler. Completion
 * marks the course DOWNLOADED and hands the file path to the activity's startCaching. An error
 * closes the progress dialog and shows dialog 5. A size report becomes part of the progress
 * dialog's message.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.billing.DownloadState;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.net.DownloadListener;

// Download listener for bucket downloads
final class DownloadCallback implements DownloadListener
{
	final BucketDownloadHandler parent;
	final String bucketKey;

	DownloadCallback(BucketDownloadHandler parent, String bucketKey)
	{
		this.parent = parent;
		this.bucketKey = bucketKey;
	}

	// marks the course as downloaded and hands the file over on the UI thread
	@Override
	public final void onComplete(int requestCode, Object data)
	{
		// data must be the destination path as a String.
		final String destFile = (String) data;

		CourseManager.getInstance().setCourseDownloadState(bucketKey, DownloadState.DOWNLOADED);
		parent.activity.runOnUiThread(new DownloadCompleteRunnable(this, destFile));
	}

	@Override
	public final void onError(int requestCode, Exception ex, String errorMessage)
	{
		parent.activity.runOnUiThread(new DownloadFailedRunnable(this));
	}

	@Override
	public final void onProgress(int progress)
	{
		// Called directly, unlike the other callbacks here, which go through runOnUiThread.
		parent.activity.progressDialog.setProgress(progress);
	}

	@Override
	public final void onSize(long size)
	{
		// Converts bytes to megabytes: 1048576 = 1024 * 1024, so 5242880 bytes gives "(5.0 MB)".
		double mb = size / 1048576.0;
		String sizeText = String.format("(%.1f MB)", mb);
		parent.activity.runOnUiThread(new ProgressMessageRunnable(this, sizeText));
	}
}
