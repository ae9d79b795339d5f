/*
 * Drives the account screen. Logging in or syncing runs syncAccount, which hands an email and an
 * MD5 password hash to ProgressManager.syncProgress with a LoginCallback, while logging out clears
 * the stored credentials locally. onResume rebuilds the screen from ProgressManager each time, and
 * updateLoggedInState switches which buttons show. Claiming a voucher takes two taps: the first
 * slides in the panel through animateVoucherPanel, and the second sends a checksummed XML request
 * through AnalyticsClient with a VoucherResponseCallback; handleVoucherResponse turns a reply XML
 * into a dialog.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.LaunchPreferences;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.sync.VoucherRequest;
import com.pelbeza.android.data.sync.VoucherResponse;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.net.AnalyticsClient;
import com.pelbeza.android.util.PelbezaRelativeLayout;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.FileUtils;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginActivity
	extends Activity
	implements View.OnClickListener
{
	private Button loginButton;
	private Button syncButton;
	private Button freeRegisterButton;
	private Button forgotButton;
	private Button claimVoucherButton;
	TextView nicknameText;
	TextView introText;
	EditText voucherEdit;
	/**
	 * Shared by sync and voucher requests; each request replaces it with a new dialog.
	 */
	ProgressDialog progressDialog;
	/**
	 * Name derived in syncAccount from the active user progress file path.
	 */
	private String sessionHash;
	/**
	 * Tracks the panel's target state and is flipped as soon as its animation starts.
	 */
	private boolean voucherPanelShown;
	PelbezaRelativeLayout voucherLayout;
	/**
	 * Read from ProgressManager on every resume and cleared on logout.
	 */
	boolean loggedIn;
	CheckBox savePasswordCheck;
	private EditText passwordEdit;

	void handleVoucherResponse(String responseXml)
	{
		// A reply that fails to parse (null) or reports no success keeps the generic error message
		// and shows no title.
		VoucherResponse response = PelbezaUtils.loadXml(VoucherResponse.class, responseXml);
		String message = getString(R.string.voucher_error);
		String title;
		if ((response != null) && (response.isSuccessful()))
		{
			// A successful call with an invalid voucher shows only the invalid message.
			if (!response.isValid())
			{
				message = getString(R.string.voucher_invalid);
				title = null;
			} else
			{
				// A valid voucher clears the field and passes the response to ProgressManager
				// before the dialog shows the server's message.
				this.voucherEdit.setText("");
				ProgressManager.getInstance().updateVoucher(response);
				String[] texts;
				if (!response.isValid()) texts = new String[] { null, getString(R.string.voucher_invalid) };
				else texts = new String[] { getString(R.string.voucher_valid), response.getResponseMessage() };
				title = texts[0];
				message = texts[1];
			}
		} else
		{
			title = null;
		}
		// The reply can arrive after the user has left, so no dialog is shown on a finishing
		// activity.
		if (!this.isFinishing())
		{
			new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.login);
		this.loginButton = ((Button) this.findViewById(R.id.login_btn_login));
		this.loginButton.setOnClickListener(this);
		this.syncButton = ((Button) this.findViewById(R.id.login_btn_sync));
		this.syncButton.setOnClickListener(this);
		this.freeRegisterButton = ((Button) this.findViewById(R.id.login_btn_free_register));
		this.freeRegisterButton.setOnClickListener(this);
		this.forgotButton = ((Button) this.findViewById(R.id.login_btn_forgot));
		this.forgotButton.setOnClickListener(this);
		this.claimVoucherButton = ((Button) this.findViewById(R.id.login_btn_claim_voucher));
		this.claimVoucherButton.setOnClickListener(this);
		this.nicknameText = ((TextView) this.findViewById(R.id.login_txt_nickname));
		this.introText = ((TextView) this.findViewById(R.id.loging_txt_intro));
		this.voucherEdit = ((EditText) this.findViewById(R.id.login_etxt_voucher));
		this.voucherLayout = ((PelbezaRelativeLayout) this.findViewById(R.id.login_ll_voucher));
		this.savePasswordCheck = ((CheckBox) this.findViewById(R.id.login_chk_save_password));
		this.passwordEdit = ((EditText) this.findViewById(R.id.login_etxt_password));
		((ImageView) this.findViewById(R.id.login_img_tree)).setImageDrawable(PelbezaUtils.getTreeDrawable(this));
	}

	@Override
	public void onStart()
	{
		super.onStart();
		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ProgressManager progressManager = ProgressManager.getInstance();
		this.loggedIn = progressManager.isLoggedIn();
		SimpleDateFormat dateFormat = new SimpleDateFormat();
		if (this.loggedIn) this.nicknameText.setText(getString(R.string.loggedin, progressManager.getUserName()));
		else this.nicknameText.setText(R.string.Login);
		// A sync timestamp of 0 or less means no sync yet, so the intro text is shown instead;
		// otherwise the time is formatted with the default-locale pattern.
		if (progressManager.getSyncTimestamp() > 0L) this.introText.setText(getString(R.string.lastsync, progressManager.getUserName(), dateFormat.format(new Date(progressManager.getSyncTimestamp()))));
		else this.introText.setText(R.string.intro);
		if (progressManager.getEmail() != null) ((EditText) this.findViewById(R.id.login_etxt_email)).setText(progressManager.getEmail());
		// A stored password puts fixed placeholder text in the field, never the stored value, and
		// switches the buttons to the logged-in layout. This follows the stored password, not
		// loggedIn.
		if (progressManager.getPassword() != null)
		{
			((TextView) this.findViewById(R.id.login_etxt_password)).setText("com.busuuu.hashedPwd");
			this.savePasswordCheck.setChecked(true);
			this.updateLoggedInState(true);
		} else
		{
			this.updateLoggedInState(false);
		}
		// Clearing the flag first means the call below starts no animation, so the panel counts as
		// hidden on every resume.
		this.voucherPanelShown = false;
		this.animateVoucherPanel(false);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void animateVoucherPanel(boolean show)
	{
		Animation anim = null;
		// Only a change of state animates; showing an open panel or hiding a closed one does
		// nothing. The flag flips before the animation runs, so a quick second tap sees the new
		// state.
		if ((show) && (!this.voucherPanelShown))
		{
			anim = AnimationUtils.loadAnimation(this, R.anim.animationset_login);
			this.voucherPanelShown = true;
		} else if ((!show) && (this.voucherPanelShown))
		{
			anim = AnimationUtils.loadAnimation(this, R.anim.animationset_login_reverse);
			this.voucherPanelShown = false;
		}
		if (anim != null)
		{
			anim.setAnimationListener(new LoginSlideAnimationListener(this, show));
			this.voucherLayout.startAnimation(anim);
		}
	}

	final void updateLoggedInState(boolean setLoggedIn)
	{
		// Logged in: register and forgot are hidden, sync is shown and the login button reads as
		// logout; logged out is the reverse.
		this.findViewById(R.id.login_btn_free_register).setVisibility(setLoggedIn ? View.GONE : View.VISIBLE);
		this.findViewById(R.id.login_btn_forgot).setVisibility(setLoggedIn ? View.GONE : View.VISIBLE);
		this.findViewById(R.id.login_btn_sync).setVisibility(setLoggedIn ? View.VISIBLE : View.GONE);
		this.loginButton.setText(setLoggedIn ? R.string.logoutBut : R.string.login);
		this.claimVoucherButton.setEnabled(setLoggedIn);
		// Alpha 128 out of 255 dims the voucher button to half while it is disabled.
		this.claimVoucherButton.getBackground().setAlpha(setLoggedIn ? 255 : 128);
		// The save-password choice is locked while logged in.
		this.savePasswordCheck.setEnabled(!setLoggedIn);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.login_btn_login:
			// Logout is purely local: the password field, user name and stored password are
			// cleared and saved before the buttons switch back.
			if (this.loggedIn)
			{
				ProgressManager pm = ProgressManager.getInstance();
				this.passwordEdit.setText("");
				pm.clearUserName();
				pm.setPassword(null);
				pm.saveProgress();
				this.updateLoggedInState(false);
				this.animateVoucherPanel(false);
				this.loggedIn = false;
			} else
			{
				String email = ((TextView) this.findViewById(R.id.login_etxt_email)).getText().toString();
				// Only the MD5 hash of the typed password is passed on.
				String passMD5 = PelbezaUtils.md5(((TextView) this.findViewById(R.id.login_etxt_password)).getText().toString());
				this.syncAccount(email, passMD5);
			}
			break;
		case R.id.login_btn_sync:
			ProgressManager pm = ProgressManager.getInstance();
			// Reuses the stored email, and passes the stored password as the hash argument.
			this.syncAccount(pm.getEmail(), pm.getPassword());
			break;

		case R.id.login_btn_forgot:
			Intent webIntent = new Intent(this, WebViewActivity.class);
			webIntent.putExtra("url", "https://www.learning-site.example/user/password");
			webIntent.putExtra("title", R.string.ForgotPasswd);
			this.startActivity(webIntent);
			break;

		case R.id.login_btn_free_register:
			Intent registerIntent = new Intent(this, WebViewActivity.class);
			registerIntent.putExtra("url", "https://www.learning-site.example/user/register_mobile");
			registerIntent.putExtra("title", R.string.Register);
			this.startActivity(registerIntent);
			break;

		case R.id.login_btn_claim_voucher:
			// The first tap only opens the panel; the request goes out on the next tap.
			if (!this.voucherPanelShown)
			{
				this.animateVoucherPanel(true);
			} else
			{
				this.progressDialog = new ProgressDialog(this);
				this.progressDialog.setMessage(getString(R.string.verify_voucher));
				this.progressDialog.setCancelable(true);
				this.progressDialog.show();
				// The code is uppercased before use, so "ab12" and "AB12" send the same voucher
				// and the same checksum.
				String voucher = this.voucherEdit.getText().toString().toUpperCase();
				String username = ProgressManager.getInstance().getEmail();
				// The checksum is the MD5 of voucher, email and course salt, concatenated in that
				// order.
				String checksum = PelbezaUtils.md5(voucher + username + CourseManager.getInstance().getHashSalt());
				String xml = PelbezaUtils.toXml(new VoucherRequest(voucher, username, checksum));
				String logMessage = "Voucher Request Xml: " + xml;
				AnalyticsClient AClient = new AnalyticsClient();
				// The reply goes to a VoucherResponseCallback that holds this activity.
				AClient.sendVoucherRequest(xml, new VoucherResponseCallback(this));
			}
			break;
		}
	}

	private void syncAccount(String aUsername, String aPasswordMD5)
	{
		// A cancelable progress dialog is shown before the sync starts.
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.PU_syncaction));
		this.progressDialog.setCancelable(true);
		this.progressDialog.show();
		ProgressManager pm = ProgressManager.getInstance();
		this.sessionHash = FileUtils.removeExtension(FileUtils.getFileName(pm.getActiveUserFilePath()));
		// The progress file is renamed only when the active file name differs from the launch
		// preferences name and a progress file already exists for this user.
		if ((!this.sessionHash.equals(LaunchPreferences.preferencesName)) && (pm.progressFileExists(aUsername)))
		{
			pm.renameToUserFile(aUsername);
		}
		// LoginCallback receives the manager, the email and the hash, along with this activity.
		pm.syncProgress(aUsername, aPasswordMD5, new LoginCallback(this, pm, aUsername, aPasswordMD5));
	}

}
