/*
 * Handles a failed login on the UI thread: it closes the activity's progress dialog and then, if
 * the activity is still open, shows a one-button alert chosen by the error code.
 */
package com.pelbeza.android.activity;

import android.app.AlertDialog;

import com.pelbeza.android.fr.R;

final class LoginErrorRunnable implements Runnable
{
    final LoginCallback loginCallback;
    final int errorCode;

    LoginErrorRunnable(LoginCallback loginCallback, int errorCode)
    {
        this.loginCallback = loginCallback;
        this.errorCode = errorCode;
    }

    @Override
    public final void run()
    {
        loginCallback.activity.progressDialog.dismiss();
        // The progress dialog is dismissed either way, but no alert is built for an activity that
        // is closing, because a dialog needs a live window.
        if(!loginCallback.activity.isFinishing())
        {
            // Code 0 shows PU_noconnection and code 1 shows PU_inputerror; any other code just
            // leaves the progress dialog closed with no message.
            switch(errorCode)
            {
            case 0:
                new AlertDialog.Builder(loginCallback.activity).setMessage(R.string.PU_noconnection).setPositiveButton(android.R.string.ok, null).show();
                break;
            case 1:
                new AlertDialog.Builder(loginCallback.activity).setMessage(R.string.PU_inputerror).setPositiveButton(android.R.string.ok, null).show();
                break;
            default:
                break;
            }
        }
    }
}
