package com.pelbeza.android.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers. Each callback is delivered on the handler given here.
 */
public abstract class BillingObserver
{
	/** The activity the answers are meant for. */
	final Activity activity;
	private final Handler handler;

	public BillingObserver(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
	}

	abstract public void onBillingSupported(boolean supported);

	abstract public void onPurchaseStateChange(PurchaseState state, String productId);

	abstract public void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode);

	abstract public void onRestoreTransactionsResponse(ResponseCode responseCode);

	void postBillingSupported(final boolean supported)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onBillingSupported(supported);
			}
		});
	}

	void postPurchaseStateChange(final PurchaseState state, final String productId)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onPurchaseStateChange(state, productId);
			}
		});
	}

	void postRequestPurchaseResponse(final PurchaseRequest request, final ResponseCode responseCode)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	void postRestoreTransactionsResponse(final ResponseCode responseCode)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				onRestoreTransactionsResponse(responseCode);
			}
		});
	}
}
