/*
 * Codes that BillingService passes to observers after mapping the store's answers onto them.
 */
package com.pelbeza.android.billing;

/**
 * What the store answers to a request.
 */
public enum ResponseCode
{
	RESULT_OK,
	RESULT_USER_CANCELED,
	RESULT_BILLING_UNAVAILABLE,
	RESULT_ERROR
}
