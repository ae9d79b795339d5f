/*
 * Handles a message whose obj is a course id. It builds the remote zip path and the local
 * destination for that course, then starts the download through the DownloadManager singleton,
 * passing a DownloadCallback that reports back for the same id.
 */
package com.pelbeza.android.activity;

import android.os.Handler;
import android.os.Message;

import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.net.DownloadListener;
import com.pelbeza.android.net.DownloadManager;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;

import java.io.File;

// Handler that starts the bucket download for the course id in the message
final class BucketDownloadHandler extends Handler
{
	final CourseCatalogActivity activity;

	BucketDownloadHandler(CourseCatalogActivity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		// msg.obj must be a String; any other type throws ClassCastException here.
		final String courseId = (String) msg.obj;

		final String learningLanguage = PelbezaApplication.getInstance().getLearningLanguage();
		final DownloadListener dlListener = new DownloadCallback(this, courseId);

		String zipFile = PelbezaUtils.getCourseZipName(courseId, learningLanguage);
		// The remote file lives under the mobile folder, joined with the platform separator, e.g.
		// mobile/<zip name>.
		zipFile = "mobile" + File.separator + zipFile;

		String destFile = CourseFiles.getCourseZipPath(courseId);

		DownloadManager.getInstance().download("downloads.example", zipFile, destFile, dlListener);
	}
}
