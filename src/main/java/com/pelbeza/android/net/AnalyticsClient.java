/*
 * Posts XML bodies to server URLs held in string resources, each on a new thread, and calls the
 * ResponseCallback from that same background thread, so callers must switch threads before
 * touching views. Every HTTP status, 4xx and 5xx included, goes to onSuccess; only exceptions
 * while connecting, writing or reading go to onError, with status 0.
 */
package com.pelbeza.android.net;

import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends XML requests to the sync server (progress sync and voucher check). Each request runs on
 * its own background thread; any HTTP answer goes to onSuccess(status, body), a request that could
 * not be made goes to onError(0, exception, message).
 */
public class AnalyticsClient {

	public AnalyticsClient() {
	}

	/**
	 * Sends a progress sync request.
	 */
	public void sendXml(String xml, ResponseCallback callback) {
		post(PelbezaApplication.getInstance().getString(R.string.sync_url), xml, callback);
	}

	/**
	 * Sends a voucher check request.
	 */
	public void sendVoucherRequest(String xml, ResponseCallback callback) {
		post(PelbezaApplication.getInstance().getString(R.string.voucher_url), xml, callback);
	}

	private void post(final String url, final String xml, final ResponseCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int status;
				String body;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						byte[] data = xml.getBytes(StandardCharsets.UTF_8);
						connection.setRequestMethod("POST");
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
						// The declared length is the UTF-8 byte count, not the string length, and
						// fixed-length mode streams the body without buffering it.
						connection.setFixedLengthStreamingMode(data.length);
						OutputStream out = connection.getOutputStream();
						try {
							out.write(data);
						} finally {
							out.close();
						}
						status = connection.getResponseCode();
						// For status 400 and above getInputStream throws, so the error stream is
						// read instead. It may be null, which readAll turns into an empty body.
						InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
						body = readAll(in);
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					// Anything thrown ends here, including a failed write or an unreadable body,
					// and the success callback is then not called.
					callback.onError(0, e, e.getMessage());
					return;
				}
				callback.onSuccess(status, body);
			}
		}).start();
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}
}
