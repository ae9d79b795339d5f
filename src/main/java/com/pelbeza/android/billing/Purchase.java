/*
 * Mutable record that PurchaseManager keeps per product id and writes to preferences. A new one
 * starts with a null purchase state and NOT_DOWNLOADED.
 */
package com.pelbeza.android.billing;

/**
 * Stored record of one product: its purchase state and the download state of its content.
 */
public final class Purchase
{
	public String productId;
	/** Null while the product was never bought. */
	public PurchaseState purchaseState;
	public DownloadState downloadState = DownloadState.NOT_DOWNLOADED;

	public Purchase(String productId)
	{
		this.productId = productId;
	}
}
