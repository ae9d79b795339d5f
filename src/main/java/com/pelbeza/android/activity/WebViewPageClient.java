/*
 * WebViewClient for WebViewActivity. It sends links with the vnd.youtube prefix to an outside app
 * instead of the web view, and shows the activity's progress dialog while a page loads and hides
 * it when loading ends. On a load error it loads the start URL given at construction again. Each
 * dialog step is skipped once the activity is finishing.
 */
package com.pelbeza.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Web view client that shows the activity's progress dialog while pages load
final class WebViewPageClient extends WebViewClient
{
	final WebViewActivity activity;
	final WebView webView;
	final String startUrl;

	WebViewPageClient(WebViewActivity activity, WebView webView, String url)
	{
		super();
		this.activity = activity;
		this.webView = webView;
		this.startUrl = url;
	}

	// Hand YouTube links over to an external app
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean overridden;

		// Returning true stops the web view from loading the URL itself; false lets it load as
		// usual.
		if (url.startsWith("vnd.youtube"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
			overridden = true;
		}
		else overridden = false;
		return overridden;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		// Skipped when the activity is finishing, so no dialog is shown for an activity that is
		// closing.
		if (!activity.isFinishing()) activity.progressDialog.show();
	}

	@Override
	public final void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		if (!activity.isFinishing())
		{
			try
			{
				// Any exception from dismiss is caught and dropped, so a dialog that cannot be
				// dismissed does not end the callback.
				activity.progressDialog.dismiss();
			}
			catch (Exception e)
			{
			}

		}
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		super.onReceivedError(view, errorCode, description, failingUrl);
		if (!activity.isFinishing())
		{
			// load the start page again
			webView.loadUrl(startUrl);
			activity.progressDialog.dismiss();
		}
	}
}
