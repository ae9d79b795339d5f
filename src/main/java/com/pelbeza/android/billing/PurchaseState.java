/*
 * Only constant; a null purchaseState stands for never bought, and the name is what
 * PurchaseManager writes.
 */
package com.pelbeza.android.billing;

/**
 * State of a product as the store reports it.
 */
public enum PurchaseState
{
	PURCHASED
}
