/*
 * Base class for receivers of billing answers. Subclasses implement the four callbacks, and
 * PurchaseObserver wraps each answer in a Runnable and hands it to post, so the callbacks run on
 * the thread of the given Handler's looper.
 */
package com.pelbeza.android.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. Each callback is delivered on the handler given here.
 */
public abstract class BillingObserver
{
	private final Handler handler;

	public BillingObserver(Activity activity, Handler handler)
	{
		this.handler = handler;
	}

	abstract public void onBillingSupported(boolean supported);

	abstract public void onPurchaseStateChange(PurchaseState state, String productId);

	abstract public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode);

	abstract public void onRestoreTransactionsResponse(ResponseCode responseCode);

	/** Runs one of the callbacks on the handler. */
	void post(Runnable callback)
	{
		handler.post(callback);
	}
}
