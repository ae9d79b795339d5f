package com.pelbeza.android.billing;

import java.util.function.Consumer;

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

	static void billingSupported(boolean supported)
	{
		deliver(registered -> registered.onBillingSupported(supported));
	}

	static void purchaseStateChange(PurchaseState state, String productId)
	{
		deliver(registered -> registered.onPurchaseStateChange(state, productId));
	}

	static void requestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode)
	{
		deliver(registered -> registered.onRequestPurchaseResponse(request, responseCode));
	}

	static void restoreTransactionsResponse(ResponseCode responseCode)
	{
		deliver(registered -> registered.onRestoreTransactionsResponse(responseCode));
	}

	// The callback goes to the observer registered now, on its handler.
	private static synchronized void deliver(Consumer<BillingObserver> callback)
	{
		BillingObserver registered = observer;
		if (registered != null) registered.post(() -> callback.accept(registered));
	}
}
