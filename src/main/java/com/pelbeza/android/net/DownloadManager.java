/*
 * Singleton that fetches one S3 object per call on a new thread, streams it into a local file and
 * reports to the listener from that thread. Each download builds its own client from the
 * credentials CourseManager holds and the endpoint string resource, so downloads share no client
 * state.
 */
package com.pelbeza.android.net;

import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.S3Object;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads files from an S3 bucket on a background thread and reports size, progress and result
 * to a DownloadListener.
 */
public final class DownloadManager {

	private static DownloadManager instance;

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/**
	 * Downloads the object key of the bucket to destFile. The listener gets onSize, then onProgress
	 * (0..100) while the file is written, then onComplete(0, destFile); any failure goes to onError.
	 */
	public void download(final String bucket, final String key, final String destFile,
			final DownloadListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Exceptions from fetch become onError and stop there, so onComplete runs only
					// after the file is written and both streams are closed.
					fetch(bucket, key, destFile, listener);
				} catch (Exception e) {
					listener.onError(0, e, e.getMessage());
					return;
				}
				listener.onComplete(0, destFile);
			}
		}).start();
	}

	private void fetch(String bucket, String key, String destFile, DownloadListener listener)
			throws Exception {
		AmazonS3Client client = new AmazonS3Client(CourseManager.getInstance().getAwsCredentials());
		client.setEndpoint(PelbezaApplication.getInstance().getString(R.string.s3_endpoint));
		// The bucket name holds a dot, so it goes in the path and not in the host name.
		client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

		S3Object object = client.getObject(bucket, key);
		InputStream in = object.getObjectContent();
		try {
			long size = object.getObjectMetadata().getContentLength();
			listener.onSize(size);

			File file = new File(destFile);
			File parent = file.getParentFile();
			// Missing parent folders are created. If that fails, the FileOutputStream below throws
			// and the error reaches onError.
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}

			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastProgress = 0;
				listener.onProgress(0);
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// A size of zero or less skips the percentages, leaving only the 0 and the
					// closing 100.
					if (size > 0) {
						// The product is computed in long before the cast. Example: 4096 of 10000
						// bytes gives 40, and a report is sent only when the whole percentage
						// rises, so each value is sent at most once.
						int progress = (int) (done * 100 / size);
						if (progress > lastProgress) {
							lastProgress = progress;
							listener.onProgress(progress);
						}
					}
				}
				// Guarantees a closing 100 when the size was unknown or fewer bytes arrived than
				// announced.
				if (lastProgress < 100) {
					listener.onProgress(100);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
