/*
 * Closes the activity's progress dialog, then passes the voucher response message to
 * handleVoucherResponse, so the dialog is gone before the response is handled.
 */
package com.pelbeza.android.activity;

final class LoginRunnable implements Runnable
{
    final VoucherResponseCallback callback;
    final String message;

    LoginRunnable(VoucherResponseCallback voucherResponseCallback, String message)
    {
        callback = voucherResponseCallback;
        this.message = message;
    }

    @Override
    public final void run()
    {
        callback.activity.progressDialog.dismiss();
        callback.activity.handleVoucherResponse(message);
    }
}
