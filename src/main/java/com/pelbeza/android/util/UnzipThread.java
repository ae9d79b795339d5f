package com.pelbeza.android.util;

import net.lingala.zip4j.core.ZipFile;

import com.pelbeza.android.course.CourseManager;

/**
 * thread used to extract the zip file
 *
 * @see {@link Unzipper#unzipFile(String, String, String, com.pelbeza.android.net.DownloadListener)}
 *
 *
 */
final class UnzipThread extends Thread {

	/**
	 * Reads only Unzipper's static fields, which unzipFile sets before starting this thread.
	 */
	@Override
	public final void run()
	{
		try
		{
			ZipFile zipFile = new ZipFile(Unzipper.zipPath);
			// archive is password protected
			zipFile.setPassword(CourseManager.getInstance().getAppKey());
			zipFile.extractAll(Unzipper.extractDir);
			// rename the extracted file to its final name
			FileUtils.renameFile(Unzipper.extractedPath, Unzipper.targetPath);
			Unzipper.unzipping = false;
			// The unzipping flag is cleared before the success callback runs.
			Unzipper.listener.onComplete(1, "successfully unzipped");
		}
		catch (Exception e)
		{
			// Failures go to the same callback, with the exception attached.
			Unzipper.unzipping = false;
			Unzipper.listener.onError(1, e, "exception in unzip");
		}

	}
}
