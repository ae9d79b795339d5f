/*
 * Static relay from BillingService to the app's single BillingObserver. deliver captures the
 * current observer in the Callback under the class lock and posts it to that observer's handler.
 * Registering a new observer later does not redirect answers already queued, and unregister does
 * not cancel them.
 */
package com.pelbeza.android.billing;

/**
 * Holds the one registered BillingObserver and hands it the store's answers on its handler.
 * Answers arriving while none is registered are dropped.
 */
public final class PurchaseObserver
{
	private static BillingObserver observer;

	private PurchaseObserver()
	{
	}

	public static synchronized void register(BillingObserver billingObserver)
	{
		observer = billingObserver;
	}

	public static synchronized void unregister()
	{
		observer = null;
	}

	static void billingSupported(boolean supported)
	{
		deliver(new Callback()
		{
			@Override
			public void run()
			{
				registered.onBillingSupported(supported);
			}
		});
	}

	static void purchaseStateChange(PurchaseState state, String productId)
	{
		deliver(new Callback()
		{
			@Override
			public void run()
			{
				registered.onPurchaseStateChange(state, productId);
			}
		});
	}

	static void requestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode)
	{
		deliver(new Callback()
		{
			@Override
			public void run()
			{
				registered.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	static void restoreTransactionsResponse(ResponseCode responseCode)
	{
		deliver(new Callback()
		{
			@Override
			public void run()
			{
				registered.onRestoreTransactionsResponse(responseCode);
			}
		});
	}

	// An answer for the observer registered when it arrives.
	private abstract static class Callback implements Runnable
	{
		BillingObserver registered;
	}

	private static synchronized void deliver(Callback callback)
	{
		callback.registered = observer;
		// With no observer registered the callback is never posted, so that answer is lost rather
		// than held for a later register.
		if (observer != null) observer.post(callback);
	}
}
