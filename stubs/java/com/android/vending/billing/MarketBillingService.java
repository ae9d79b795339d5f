// Stand-in for the app store's in-app billing service: the real service can't be had here, so this
// answers in-process. Every purchase answers unpaid ("USER_CANCELED") unless a test made the
// product purchasable with allowPurchase; nothing in the app calls allowPurchase.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MarketBillingService
{
	private static boolean billingSupported = true;
	private static final Set<String> purchasable = new HashSet<String>();
	private static final List<String> bought = new ArrayList<String>();

	private MarketBillingService()
	{
	}

	public static synchronized boolean isBillingSupported()
	{
		return billingSupported;
	}

	/** For tests only. */
	public static synchronized void setBillingSupported(boolean supported)
	{
		billingSupported = supported;
	}

	/** For tests only: lets the product be bought. */
	public static synchronized void allowPurchase(String productId)
	{
		purchasable.add(productId);
	}

	/**
	 * @return "PURCHASED" for a product made purchasable by allowPurchase, else "USER_CANCELED"
	 */
	public static synchronized String requestPurchase(String productId)
	{
		if (!purchasable.contains(productId)) return "USER_CANCELED";
		// Buying a product twice lists it only once in restoreTransactions.
		if (!bought.contains(productId)) bought.add(productId);
		return "PURCHASED";
	}

	/**
	 * @return the products bought through this stand-in so far in this process
	 */
	public static synchronized List<String> restoreTransactions()
	{
		return new ArrayList<String>(bought);
	}

	/** For tests only: back to the starting state. */
	public static synchronized void reset()
	{
		billingSupported = true;
		purchasable.clear();
		bought.clear();
	}
}
