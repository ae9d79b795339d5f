/*
 * Starts course initialization through the application object, with a SplashCallback to report the
 * result and the activity's handler.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.fr.PelbezaApplication;

final class SplashRunnable implements Runnable
{
    final SplashScreenActivity activity;

    SplashRunnable(SplashScreenActivity splashScreenActivity)
    {
        activity = splashScreenActivity;
    }

    @Override
    public final void run()
    {
        boolean initStarted = ((PelbezaApplication)activity.getApplication()).initCourse(new SplashCallback(this), activity.handler);
        // A false return means initialization did not start and no callback will come, so message
        // 1 is sent directly to leave the splash.
        if(!initStarted)
            activity.handler.sendEmptyMessage(1);
    }
}
