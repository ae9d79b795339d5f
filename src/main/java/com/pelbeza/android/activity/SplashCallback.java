/*
 * Ends the splash wait on any outcome: both success and error send message 1 to the splash
 * handler, which opens MainActivity whether or not course initialization worked.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.net.ResponseCallback;

final class SplashCallback implements ResponseCallback
{
    final SplashRunnable splashRunnable;

    SplashCallback(SplashRunnable splashRunnable)
    {
        this.splashRunnable = splashRunnable;
    }

    @Override
    public final void onSuccess(int code, Object data)
    {
        splashRunnable.activity.handler.sendEmptyMessage(1);
    }

    @Override
    public final void onError(int code, Exception exception, String message)
    {
        splashRunnable.activity.handler.sendEmptyMessage(1);
    }
}
