/*
 * Runs on the UI thread after a course is unzipped: it closes the progress dialog and marks the
 * course UNZIPPED. If the activity's purchased flag is set, it shows the purchase success screen
 * and then a thank-you dialog whose OK button starts the course. Otherwise it starts the course at
 * once.
 */
package com.pelbeza.android.activity;

import android.app.AlertDialog;

import com.pelbeza.android.billing.DownloadState;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.fr.R;

// Unzip success runnable
final class UnzipSuccessRunnable implements Runnable
{
	final ContentDownloadCallback parent;

	UnzipSuccessRunnable(ContentDownloadCallback parent)
	{
		this.parent = parent;
	}

	@Override
	public final void run()
	{
		parent.parent.activity.progressDialog.dismiss();
		CourseManager.getInstance().setCourseDownloadState(parent.courseId, DownloadState.UNZIPPED);
		if (parent.parent.activity.purchased)
		{
			CourseCatalogActivity.showPurchaseSuccess(parent.parent.activity);
			AlertDialog.Builder builder = new AlertDialog.Builder(parent.parent.activity);
			// Because of setCancelable(false), the course starts only through the OK button.
			builder.setTitle(R.string.EnjoyCourse).setMessage(R.string.thanks).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new RetryUnzipClickListener(this));
			builder.create().show();
		}
		else CourseCatalogActivity.startCourse(parent.parent.activity, parent.parent.activity.course.cid);
	}
}
