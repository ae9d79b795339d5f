/*
 * Exercises login, sync, logout, start-up sync and voucher claims against the server the test
 * setup points the app at. The tests type into the login form, click, then poll until the progress
 * dialog that stands for the request closes, and read the resulting state from the screen, from
 * ProgressManager and from the progress XML files in the app's files directory. A refused
 * connection is forced by pointing the default ProxySelector at a closed port.
 */
package com.pelbeza.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelbeza.android.AppTest;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.data.sync.Progress;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LoginTest extends AppTest {

	/**
	 * The saved progress stores the password as this md5 hash, not as typed.
	 */
	static final String MARIE_PW = PelbezaUtils.md5("secret1");

	@Test
	public void logInSyncAgainAndLogOut() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		logIn(login, "marie@example.com", "secret1", true);
		File dir = new File(login.getFilesDir(), "progress");
		// One progress file per account, named with the "OK_" prefix, the email and ".xml".
		assertArrayEquals(new String[] { "OK_marie@example.com.xml" }, dir.list());
		assertEquals(login.getString(R.string.loggedin, "Marie"), text(login, R.id.login_txt_nickname));
		assertTrue(text(login, R.id.loging_txt_intro).startsWith("Marie, last synchronised on "));
		assertLoggedIn(login, true);
		String saved = read(dir, "OK_marie@example.com.xml");
		assertTrue(saved, saved.contains("<pw>" + MARIE_PW + "</pw>") && saved.contains("<uname>Marie</uname>"));

		// sync again: what was done since goes to the server and comes back merged
		ProgressManager pm = ProgressManager.getInstance();
		pm.markExerciseCompleted("20_a1_02", UnitSubType.Dialogue);
		long before = pm.getSyncTimestamp();
		// The short sleep makes sure the new sync timestamp can differ from the old one.
		Thread.sleep(5);
		click(login, R.id.login_btn_sync);
		await(login);
		assertTrue(pm.getSyncTimestamp() > before);
		assertTrue(pm.isExerciseCompleted("20_a1_02", UnitSubType.Dialogue));

		// When logged in, the login button logs out, and logging out removes the password from
		// memory and from the saved file.
		click(login, R.id.login_btn_login);
		assertNull(pm.getPassword());
		assertNull(pm.getUserName());
		assertFalse(read(dir, "OK_marie@example.com.xml").contains("<pw>"));
		assertLoggedIn(login, false);
	}

	@Test
	public void wrongLoginNoConnectionAndUnsavedPassword() throws Exception {
		LoginActivity login = launch(LoginActivity.class, null);
		logIn(login, "marie@example.com", "wrong", true);
		assertAlert(null, login.getString(R.string.PU_inputerror));
		assertLoggedIn(login, false);

		// the request can't be sent: the way to the server leads to a closed port
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Proxy dead = new Proxy(Proxy.Type.HTTP, socket.getLocalSocketAddress());
		socket.close();
		ProxySelector normal = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(dead);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			logIn(login, "marie@example.com", "secret1", true);
		} finally {
			// The default selector is restored even if the login throws, so later tests reach the
			// server again.
			ProxySelector.setDefault(normal);
		}
		assertAlert(null, login.getString(R.string.PU_noconnection));
		assertLoggedIn(login, false);

		// With saving unchecked, the login still succeeds but no password is kept in memory or in
		// the file.
		logIn(login, "paul@example.com", "secret2", false);
		assertEquals(login.getString(R.string.loggedin, "Paul"), text(login, R.id.login_txt_nickname));
		assertLoggedIn(login, true);
		assertNull(ProgressManager.getInstance().getPassword());
		assertFalse(read(new File(login.getFilesDir(), "progress"), "OK_paul@example.com.xml").contains("<pw>"));
	}

	@Test
	public void startUpSyncsStoredLogin() throws Exception {
		ProgressManager pm = ProgressManager.getInstance();
		// A stored email and hashed password let the splash screen sync and fetch the user name
		// before the main menu shows.
		pm.setEmail("paul@example.com");
		pm.setPassword(PelbezaUtils.md5("secret2"));
		pm.saveProgress();
		SplashScreenActivity splash = launch(SplashScreenActivity.class, null);
		MainActivity main = next(splash, MainActivity.class);
		assertEquals(splash.getString(R.string.PU_syncaction), splash.loadingText.getText().toString());
		assertEquals("Paul", pm.getUserName());
		assertEquals(main.getString(R.string.loggedin, "Paul"), text(main, R.id.main_btn_login));
	}

	@Test
	public void voucherRefusedThenValidAnswerRaisesFreeUnits() throws Exception {
		ProgressManager pm = ProgressManager.getInstance();
		pm.setEmail("marie@example.com");
		pm.setPassword(MARIE_PW);
		LoginActivity login = launch(LoginActivity.class, null);
		assertLoggedIn(login, true);
		click(login, R.id.login_btn_claim_voucher);
		// The first tap only slides the voucher field in to a left margin of 0; with no code
		// entered, no request is sent.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(0, ((MarginLayoutParams) login.voucherLayout.getLayoutParams()).leftMargin);
		assertNull(login.progressDialog);

		login.voucherEdit.setText("abc123");
		click(login, R.id.login_btn_claim_voucher);
		await(login);
		assertAlert(null, login.getString(R.string.voucher_invalid));

		CourseManager cm = CourseManager.getInstance();
		assertFalse(cm.isUnitAccessible("A1", 5));
		// An expiry one hour ahead in epoch seconds keeps the voucher valid for the test.
		long unlockTo = System.currentTimeMillis() / 1000 + 3600;
		// The tag is the md5 of status, feature and expiry followed by the hash salt, the same
		// fields the response carries, so it is accepted.
		String tag = PelbezaUtils.md5("valid" + "partial8" + unlockTo + cm.getHashSalt());
		login.handleVoucherResponse("<voucher_check><status>valid</status><feature>partial8</feature><unlock_to>"
				+ unlockTo + "</unlock_to><tag>" + tag + "</tag><response_message>Two more</response_message></voucher_check>");
		assertAlert(login.getString(R.string.voucher_valid), "Two more");
		// The accepted voucher opens index 6 of A1 but not index 7.
		assertTrue(cm.isUnitAccessible("A1", 6));
		assertFalse(cm.isUnitAccessible("A1", 7));
		Progress saved = PelbezaUtils.loadXmlFromFile(Progress.class, pm.getActiveUserFilePath());
		assertEquals("partial8", saved.getVoucher().getFeature());
		// The saved voucher's tag must check out against the device id, so it stays valid after a
		// reload.
		assertTrue(saved.verifyVoucherTag(cm.getDeviceId2()));
	}

	private static void logIn(LoginActivity login, String email, String password, boolean save) throws Exception {
		((TextView) login.findViewById(R.id.login_etxt_email)).setText(email);
		((TextView) login.findViewById(R.id.login_etxt_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_chk_save_password)).setChecked(save);
		click(login, R.id.login_btn_login);
		await(login);
	}

	/** Waits for the answer of the request that the progress dialog stands for. */
	private static void await(LoginActivity login) throws InterruptedException {
		// Polls every 20 ms, moving the looper on, for up to 8 s; if the dialog is still showing
		// then, the test fails.
		for (long end = System.currentTimeMillis() + 8000; login.progressDialog.isShowing(); Thread.sleep(20)) {
			assertTrue("no answer", System.currentTimeMillis() < end);
			idle();
		}
	}

	private static void assertAlert(String title, String message) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		// A null title means the title is not checked.
		assertEquals(title, title == null ? null : shadowOf(alert).getTitle().toString());
		assertEquals(message, shadowOf(alert).getMessage().toString());
		alert.dismiss();
	}

	private static void assertLoggedIn(LoginActivity login, boolean in) {
		assertEquals(login.getString(in ? R.string.logoutBut : R.string.login), text(login, R.id.login_btn_login));
		assertEquals(in ? View.VISIBLE : View.GONE, login.findViewById(R.id.login_btn_sync).getVisibility());
		// The sync button is gone and the voucher button disabled while logged out.
		assertEquals(in, login.findViewById(R.id.login_btn_claim_voucher).isEnabled());
	}

	private static String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), "UTF-8");
	}
}
