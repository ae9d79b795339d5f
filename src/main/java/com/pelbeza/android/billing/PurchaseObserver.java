package com.pelbeza.android.billing;

/**
 * Holds the one registered BillingObserver and hands it the store's answers. Answers arriving
 * while none is registered are dropped.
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

	static synchronized void billingSupported(boolean supported)
	{
		if (observer != null) observer.postBillingSupported(supported);
	}

	static synchronized void purchaseStateChange(PurchaseState state, String productId)
	{
		if (observer != null) observer.postPurchaseStateChange(state, productId);
	}

	static synchronized void requestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode)
	{
		if (observer != null) observer.postRequestPurchaseResponse(request, responseCode);
	}

	static synchronized void restoreTransactionsResponse(ResponseCode responseCode)
	{
		if (observer != null) observer.postRestoreTransactionsResponse(responseCode);
	}
}
