/*
 * Reacts to billing events for CourseCatalogActivity. When billing is supported, it asks the
 * activity for the available products. A PURCHASED state activates the course for that product
 * and, once the activity's billingReady flag is set, refreshes the profile and the catalog. A
 * successful restore of transactions records db_initialized in the activity's private preferences.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.pelbeza.android.billing.BillingObserver;
import com.pelbeza.android.billing.PurchaseRequest;
import com.pelbeza.android.billing.PurchaseState;
import com.pelbeza.android.billing.ResponseCode;
import com.pelbeza.android.course.CourseManager;

// Billing observer to receive user events
final class CourseBillingObserver extends BillingObserver
{
	final CourseCatalogActivity activity;

	public CourseBillingObserver(CourseCatalogActivity activity, Handler handler)
	{
		super(activity, handler);
		this.activity = activity;
	}

	@Override
	public final void onBillingSupported(boolean supported)
	{
		String message = "billing supported: " + supported;
		// Products are fetched only when billing is supported; otherwise nothing happens.
		if (supported) activity.getAvailableProducts();
	}

	@Override
	public final void onPurchaseStateChange(PurchaseState state, String productId)
	{
		String message = "onPurchaseStateChange() itemId: " + productId + " " + state;
		// Any state other than PURCHASED changes nothing here.
		if (state == PurchaseState.PURCHASED)
		{
			String logMessage = "onPurchaseStateChange: " + productId + " purchased.";
			// Activation comes before the refresh below, so the refreshed screens show the course
			// as active.
			CourseManager.getInstance().activateCourseByProduct(productId);

			// Needs activity.course to be set, because its cid is read here.
			String levelMessage = "Activated Course: " + CourseManager.getLevelFromProductId(productId) + ", visible course=" + activity.course.cid;

			// Before billingReady is set, the course is still activated but the screens are not
			// refreshed.
			if (activity.billingReady)
			{
				activity.updateProfile();
				activity.updateCourseCatalog();
			}
		}
	}

	@Override
	public final void onRequestPurchaseResponse(PurchaseRequest request, ResponseCode responseCode)
	{
		String message = "onRequestPurchaseResponse: " + request.productId + ": " + responseCode;
		// The three branches differ only in the text they build; none of them changes any state.
		if (responseCode == ResponseCode.RESULT_OK)
		{
			String logMessage = "purchase was successfully sent to server for product: " + request.productId;
		}
		else if (responseCode == ResponseCode.RESULT_USER_CANCELED)
		{
			String logMessage = "user canceled purchase for product: " + request.productId;
		}
		else
		{
			String logMessage = "purchase failed for product " + request.productId + ", responseCode=" + responseCode;
		}
	}

	@Override
	public final void onRestoreTransactionsResponse(ResponseCode responseCode)
	{
		// Only RESULT_OK sets the flag; with any other code the stored preference is left as it
		// was.
		if (responseCode == ResponseCode.RESULT_OK)
		{
			// remember that the transactions were restored
			SharedPreferences prefs = activity.getPreferences(Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("db_initialized", true);
			// commit() writes synchronously and returns once the value is stored.
			editor.commit();
		}
		else
		{
			String message = "RestoreTransactions error: " + responseCode;
		}
	}
}
