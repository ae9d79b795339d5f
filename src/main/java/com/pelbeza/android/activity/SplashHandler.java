/*
 * Drives the splash screen from messages on its thread's looper. Message 0 changes the loading
 * text to the sync text, message 1 leaves for MainActivity, and other codes are ignored.
 */
package com.pelbeza.android.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelbeza.android.fr.R;

final class SplashHandler extends Handler
{
    final SplashScreenActivity activity;

    SplashHandler(SplashScreenActivity splashScreenActivity)
    {
        activity = splashScreenActivity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 0:
            activity.loadingText.setText(R.string.PU_syncaction);
            break;
        // finish removes the splash from the back stack, so Back from MainActivity does not return
        // here.
        case 1:
            activity.startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
            activity.finish();
            break;
        default:
            break;
        }
    }
}
