package com.pelbeza.android.activity;

final class LoginRunnable implements Runnable
{
    final VoucherResponseCallback outer;
    final String message;

    LoginRunnable(VoucherResponseCallback voucherResponseCallback, String message)
    {
        outer = voucherResponseCallback;
        this.message = message;
    }

    /**
     * Runs on the UI thread. The progress dialog is dismissed before the message is passed to
     * LoginActivity.
     */
    @Override
    public final void run()
    {
        outer.activity.progressDialog.dismiss();
        outer.activity.handleVoucherResponse(message);
    }
}
