/*
 * Checks the screens that show web pages in WebViewActivity. About is opened from the main menu,
 * and its WebViewClient is driven by hand: a load error falls back to a page in the assets and
 * links with a video scheme go to another app. The register and forgot-password buttons on the
 * login screen are checked for the title and address they load.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbeza.android.activity.LoginActivity;
import com.pelbeza.android.activity.MainActivity;
import com.pelbeza.android.activity.WebViewActivity;
import com.pelbeza.android.fr.R;

import org.junit.Test;

public class WebPagesTest extends AppTest {

	@Test
	public void aboutFallsBackToBundledPageAndHandsVideoLinksOut() throws Exception {
		MainActivity main = launch(MainActivity.class, null);
		View row = main.findViewById(R.id.main_rowAbout);
		// The About row is reached through raw touch events rather than a click, so a down and an
		// up at the same point are sent.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		WebViewActivity web = next(main, WebViewActivity.class);
		WebView view = web.findViewById(R.id.about_webview);
		assertEquals("About", StartTest.text(web, R.id.about_txt_title));
		assertEquals("http://www.language-course.example/enc/mobile/about", shadowOf(view).getLastLoadedUrl());

		WebViewClient client = shadowOf(view).getWebViewClient();
		// A host lookup error reported for the loaded address makes the client load the bundled
		// page instead.
		client.onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", shadowOf(view).getLastLoadedUrl());
		String bundled = "file:///android_asset/About/about_enc.html";
		assertEquals(bundled, shadowOf(view).getLastLoadedUrl());
		// Opening the asset throws if the file is not shipped, so this proves the fallback exists.
		web.getAssets().open(bundled.substring("file:///android_asset/".length())).close();

		// Web addresses stay in the WebView (false); the video scheme is taken over (true) and
		// leaves as an ACTION_VIEW intent carrying the same data.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://www.language-course.example/enc/mobile/faq"));
		assertTrue(client.shouldOverrideUrlLoading(view, "vnd.youtube:abc123"));
		Intent outside = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("vnd.youtube:abc123", outside.getDataString());
	}

	@Test
	public void loginScreenOpensRegisterAndForgotPages() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		assertPage(login, R.id.login_btn_free_register, R.string.Register, "https://www.learning-site.example/user/register_mobile");
		assertPage(login, R.id.login_btn_forgot, R.string.ForgotPasswd, "https://www.learning-site.example/user/password");
	}

	/**
	 * Clicks a button, follows the started WebViewActivity and checks its title string and the
	 * address it loaded last.
	 */
	private static void assertPage(Activity from, int button, int title, String url) throws Exception {
		click(from, button);
		WebViewActivity web = next(from, WebViewActivity.class);
		assertEquals(web.getString(title), StartTest.text(web, R.id.about_txt_title));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.about_webview)).getLastLoadedUrl());
	}
}
