/*
 * Callbacks a download reports through. DownloadManager always passes requestCode 0 and the
 * destination path as data.
 */
package com.pelbeza.android.net;

/**
 * Progress and result of a download or of the unzipping that follows it.
 */
public interface DownloadListener {
	void onComplete(int requestCode, Object data);

	void onError(int requestCode, Exception ex, String errorMessage);

	void onProgress(int progress);

	void onSize(long size);
}
