/*
 * Applies a successful login on the UI thread. It stores the email, and the password only if the
 * save-password box is checked, then persists both. It shows the user name and last sync time from
 * the returned Progress, closes the progress dialog and switches the activity to its logged-in
 * state.
 */
package com.pelbeza.android.activity;

import android.widget.ImageView;

import com.pelbeza.android.data.sync.Progress;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

final class LoginSuccessRunnable implements Runnable
{
    final LoginCallback loginCallback;
    final Object progress;

    LoginSuccessRunnable(LoginCallback loginCallback, Object progress)
    {
        this.loginCallback = loginCallback;
        this.progress = progress;
    }

    @Override
    public final void run()
    {
        loginCallback.manager.setEmail(loginCallback.username);
        // An unchecked box stores null, which clears any password kept from an earlier login.
        if(loginCallback.activity.savePasswordCheck.isChecked())
            loginCallback.manager.setPassword(loginCallback.password);
        else
            loginCallback.manager.setPassword((String)null);
        // Saved after both credentials are set, so one save writes them together.
        loginCallback.manager.saveProgress();
        // The success data is cast to Progress, so the login callback must deliver a Progress
        // object.
        Progress syncProgress = (Progress)progress;
        Date date = new Date(syncProgress.getSyncTimestamp());
        // Uses the default pattern and locale; Date reads the sync timestamp as milliseconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        loginCallback.activity.nicknameText.setText(loginCallback.activity.getString(R.string.loggedin,
            syncProgress.getUserName()));
        loginCallback.activity.introText.setText(loginCallback.activity.getString(R.string.lastsync,
            syncProgress.getUserName(), dateFormat.format(date)));
        loginCallback.activity.progressDialog.dismiss();
        loginCallback.activity.loggedIn = true;
        loginCallback.activity.updateLoggedInState(true);
        ((ImageView)loginCallback.activity.findViewById(R.id.login_img_tree)).setImageDrawable(PelbezaUtils.getTreeDrawable(loginCallback.activity));
    }
}
