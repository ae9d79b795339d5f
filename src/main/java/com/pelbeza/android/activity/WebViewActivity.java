/*
 * Full-screen page viewer. It reads a url, a localUrl and a title string resource from the
 * launching intent, shows the title, and loads the url in a WebView with JavaScript and zoom
 * controls on. WebViewPageClient receives the page events, together with localUrl and the view. A
 * Flurry session runs from onStart to onStop.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.flurry.android.FlurryAgent;

public class WebViewActivity extends Activity {

	/**
	 * Created and given its loading message in onCreate; this class never shows it, and it is
	 * package-visible for other classes in the package.
	 */
	ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.webview);
		WebView webView = (WebView) findViewById(R.id.about_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts may run but may not open windows, and multiple-window support is off.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.getSettings().setPluginsEnabled(true);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		progressDialog = new ProgressDialog(this);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(getString(R.string.Loading) + "...");

		String url = getIntent().getStringExtra("url");
		String localUrl = getIntent().getStringExtra("localUrl");
		// Falls back to the About string when the intent carries no title.
		int titleResId = getIntent().getIntExtra("title", R.string.About);

		TextView title = (TextView) findViewById(R.id.about_txt_title);
		title.setText(titleResId);

		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewPageClient(this, webView, localUrl));
	}
	
	@Override
	public void onStart() {
	   super.onStart();
	   FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
	}

	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

}
