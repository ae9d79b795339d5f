package com.pelbeza.android.activity;

import android.content.DialogInterface;

// Dialog click listener that starts the course once the thank-you dialog is confirmed
final class RetryUnzipClickListener implements DialogInterface.OnClickListener
{
	final UnzipSuccessRunnable parent;

	RetryUnzipClickListener(UnzipSuccessRunnable parent)
	{
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// Opens the unit selected at click time, if any.
		CourseCatalogActivity.startCourse(parent.parent.parent.activity, parent.parent.parent.activity.course.cid);
	}
}
