/*
 * Synchronous bridge between the app and MarketBillingService. Each request asks the store and
 * maps its answer to a ResponseCode. Bought products are recorded in the PurchaseManager
 * singleton, and the answer is queued through PurchaseObserver's static methods, which drop it
 * when no observer is registered. Because delivery goes through the observer's Handler, callbacks
 * run later on that handler's thread, even though the store calls here return at once.
 */
package com.pelbeza.android.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

import java.util.List;

/**
 * Talks to the store: sends requests, records purchases in PurchaseManager and hands every
 * answer to PurchaseObserver.
 */
public final class BillingService
{
	/** The context the store connection belongs to; null once released. */
	private Context context;

	public BillingService()
	{
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * Asks the store whether billing is supported and hands the answer on.
	 */
	public void checkBillingSupported()
	{
		PurchaseObserver.billingSupported(MarketBillingService.isBillingSupported());
	}

	/**
	 * Sends a purchase request for the product.
	 *
	 * @return false when billing is unsupported, in which case nothing is sent
	 */
	public boolean requestPurchase(String productId)
	{
		// The support check comes first, so an unsupported store returns false with no callback at
		// all, unlike restoreTransactions, which reports RESULT_BILLING_UNAVAILABLE.
		if (!MarketBillingService.isBillingSupported()) return false;
		String answer = MarketBillingService.requestPurchase(productId);
		ResponseCode responseCode;
		// Only the exact strings PURCHASED and USER_CANCELED are recognised. Since equals is
		// called on the literal, any other answer, null included, becomes RESULT_ERROR.
		if ("PURCHASED".equals(answer)) responseCode = ResponseCode.RESULT_OK;
		else if ("USER_CANCELED".equals(answer)) responseCode = ResponseCode.RESULT_USER_CANCELED;
		else responseCode = ResponseCode.RESULT_ERROR;
		PurchaseObserver.requestPurchaseResponse(new PurchaseRequest(productId), responseCode);
		// The response is queued before the state change, so an observer on one handler gets
		// onRequestPurchaseResponse first and then onPurchaseStateChange for the same product.
		if ("PURCHASED".equals(answer)) purchased(productId);
		return true;
	}

	/**
	 * Asks the store for earlier purchases, records each one and hands it on, then answers
	 * RESULT_OK (or RESULT_BILLING_UNAVAILABLE when billing is unsupported).
	 */
	public void restoreTransactions()
	{
		if (!MarketBillingService.isBillingSupported())
		{
			PurchaseObserver.restoreTransactionsResponse(ResponseCode.RESULT_BILLING_UNAVAILABLE);
			return;
		}
		List<String> productIds = MarketBillingService.restoreTransactions();
		// Each restored id is stored and reported in turn before the single RESULT_OK, so an empty
		// list yields only RESULT_OK.
		for (String productId : productIds)
		{
			purchased(productId);
		}
		PurchaseObserver.restoreTransactionsResponse(ResponseCode.RESULT_OK);
	}

	/**
	 * Releases the store connection.
	 */
	public void unbind()
	{
		context = null;
	}

	private static void purchased(String productId)
	{
		PurchaseManager.getInstance().setPurchaseState(productId, PurchaseState.PURCHASED);
		PurchaseObserver.purchaseStateChange(PurchaseState.PURCHASED, productId);
	}
}
