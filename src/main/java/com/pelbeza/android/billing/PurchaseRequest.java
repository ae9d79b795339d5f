/*
 * Immutable carrier of the product id, handed back to onRequestPurchaseResponse together with the
 * store's response code.
 */
package com.pelbeza.android.billing;

/**
 * A purchase sent to the store, handed back with its response code.
 */
public final class PurchaseRequest
{
	public final String productId;

	public PurchaseRequest(String productId)
	{
		this.productId = productId;
	}
}
