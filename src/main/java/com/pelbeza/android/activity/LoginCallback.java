/*
 * Moves the login result onto the UI thread with runOnUiThread. Success goes to
 * LoginSuccessRunnable with the response data, and failure goes to LoginErrorRunnable with the
 * code. The activity, progress manager and entered credentials are held here for those runnables
 * to read.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.net.ResponseCallback;

final class LoginCallback implements ResponseCallback
{
    final LoginActivity activity;
    final ProgressManager manager;
    final String username;
    final String password;

    LoginCallback(LoginActivity loginActivity, ProgressManager progressManager, String username, String password)
    {
        activity = loginActivity;
        manager = progressManager;
        this.username = username;
        this.password = password;
    }

    @Override
    public final void onSuccess(int code, Object data)
    {
        activity.runOnUiThread(new LoginSuccessRunnable(this, data));
    }

    @Override
    public final void onError(int code, Exception exception, String message)
    {
        // Only the code reaches the UI, since it alone picks the dialog; the exception and message
        // are not passed on.
        activity.runOnUiThread(new LoginErrorRunnable(this, code));
    }
}
