/*
 * Implemented by callers of AnalyticsClient, which invokes it on its background thread with the
 * response body as a String.
 */
package com.pelbeza.android.net;

/**
 * Answer of a request to the sync server: any HTTP answer arrives in onSuccess with its status
 * and body; a request that could not be made arrives in onError.
 */
public interface ResponseCallback {
	void onSuccess(int status, Object data);

	void onError(int status, Exception ex, String message);
}
