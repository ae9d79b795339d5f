/*
 * Reacts to a voucher request that could not connect: it closes the progress dialog and, unless
 * the activity is finishing, shows the PU_noconnection alert with an OK button.
 */
package com.pelbeza.android.activity;

import android.app.AlertDialog;

import com.pelbeza.android.fr.R;

final class NoConnectionRunnable implements Runnable
{
    final VoucherResponseCallback outer;

    NoConnectionRunnable(VoucherResponseCallback voucherResponseCallback)
    {
        outer = voucherResponseCallback;
    }

    @Override
    public final void run()
    {
        outer.activity.progressDialog.dismiss();
        if(!outer.activity.isFinishing())
            new AlertDialog.Builder(outer.activity).setMessage(R.string.PU_noconnection).setPositiveButton(android.R.string.ok, null).show();
    }
}
