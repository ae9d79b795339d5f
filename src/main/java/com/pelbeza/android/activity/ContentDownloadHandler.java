/*
 * Takes a String array from the message and unzips a downloaded course, reporting the outcome to a
 * ContentDownloadCallback for that course.
 */
package com.pelbeza.android.activity;

import android.os.Handler;
import android.os.Message;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.util.Unzipper;

// Handler that unzips downloaded course content
final class ContentDownloadHandler extends Handler
{
	final CourseCatalogActivity activity;

	ContentDownloadHandler(CourseCatalogActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message)
	{
		// Expected layout: [0] course id, then [1] and [2], passed to Unzipper in that order; an
		// array with fewer than three entries throws.
		final String[] values = (String[]) message.obj;
		{
			final String courseId = values[0];
			// The key passed to the unzipper is the course id signed with the device id.
			Unzipper.unzipFile(values[1], values[2], CourseManager.signWithDeviceId(courseId), new ContentDownloadCallback(this, courseId));
		}
	}
}
