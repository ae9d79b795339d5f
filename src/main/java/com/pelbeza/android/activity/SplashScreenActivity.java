/*
 * Shows the animated splash screen. On every start it rebuilds the layout, records the launch
 * through RatePrompt into the application's ready flag, and starts a new thread running
 * SplashRunnable. SplashRunnable and the SplashHandler are both given this activity.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.flurry.android.FlurryAgent;

public class SplashScreenActivity extends Activity {
    private Thread loaderThread;
    public TextView loadingText;
    private AnimationDrawable splashAnimation;

    /**
     * Created with the activity instance and bound to it.
     */
    Handler handler = new SplashHandler(this);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This must come before setContentView, which onStart calls on every start.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                           WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }



    @Override
    public void onStart() {
        super.onStart();



        FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());

        // The layout is rebuilt on every start.
        setContentView(R.layout.splash);

        final ImageView iv = (ImageView)findViewById(R.id.splash_animation);
        iv.setBackgroundResource(R.anim.splash_screen_animation);
        // The cast requires the splash_screen_animation resource to inflate to an
        // AnimationDrawable.
        splashAnimation = (AnimationDrawable) iv.getBackground();
        // MainActivity checks this ready flag before calling RatePrompt.show.
        PelbezaApplication.getInstance().setReady(com.tallerex.appirater.RatePrompt.countLaunch(this));

        loadingText = (TextView)findViewById(R.id.splash_txt_text);

        // A fresh thread is started on every onStart.
        loaderThread = new Thread(new SplashRunnable(this));
        loaderThread.start();
    }

    @Override
    public void onStop() {
        super.onStop();
       FlurryAgent.onEndSession(this);
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {

        // The animation starts on focus rather than in onStart, because an AnimationDrawable
        // cannot run before its window is attached.
        if (hasFocus)
          splashAnimation.start();
    }
}
