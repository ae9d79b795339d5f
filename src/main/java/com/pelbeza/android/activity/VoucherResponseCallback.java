/*
 * Receives the server reply to a voucher request and moves on to the UI thread: the reply goes to
 * LoginRunnable as XML text, and any error runs NoConnectionRunnable.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.net.ResponseCallback;

// Voucher callback
final class VoucherResponseCallback implements ResponseCallback
{
	final LoginActivity activity;

	VoucherResponseCallback(LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess(int requestCode, Object data)
	{
		// data must be a String; any other type throws ClassCastException here.
		String xml = (String) data;
		String message = "Voucher Response Xml: " + xml;

		activity.runOnUiThread(new LoginRunnable(this, xml));
	}

	@Override
	public final void onError(int requestCode, Exception ex, String errorMessage)
	{
		activity.runOnUiThread(new NoConnectionRunnable(this));
	}
}
