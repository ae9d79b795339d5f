/*
 * Checks the rate prompt shown after the splash screen hands over to the main screen: it appears
 * once five launches are counted and the stored first launch lies days back. The three buttons
 * differ in what they leave in the "appirater" preferences and whether they open the store.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelbeza.android.activity.MainActivity;
import com.pelbeza.android.activity.SplashScreenActivity;
import com.pelbeza.android.fr.R;
import com.tallerex.appirater.RatePrompt;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatePromptTest extends AppTest {

	@Test
	public void promptDueAfterFiveLaunchesAndThreeDays() throws Exception {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("appirater", 0);
		// as if the first launch was four days ago
		prefs.edit().putLong("first_launch", System.currentTimeMillis() - 4 * 86400000L).commit();
		MainActivity main = null;
		// Each splash launch adds one to launch_count; only the fifth shows the prompt.
		for (int i = 1; i <= 5; i++) {
			main = next(launch(SplashScreenActivity.class, null), MainActivity.class);
			assertEquals("launch " + i, i == 5, shownPrompt() != null);
		}
		AlertDialog prompt = shownPrompt();
		assertEquals(main.getString(R.string.rate_title), shadowOf(prompt).getTitle().toString());

		// The negative button closes the prompt but keeps the count at 5.
		press(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(5, prefs.getInt("launch_count", 0));

		RatePrompt.show(main);
		// The neutral button wipes every key of the prompt's preferences, so counting starts over.
		press(shownPrompt(), DialogInterface.BUTTON_NEUTRAL);
		assertTrue(prefs.getAll().isEmpty());
		// five launches, but the first of them was just now
		prefs.edit().putInt("launch_count", 4).commit();
		// The count reaches 5 here, yet no prompt shows, because the time condition fails too.
		main = next(launch(SplashScreenActivity.class, null), MainActivity.class);
		assertNull(shownPrompt());
		assertEquals(5, prefs.getInt("launch_count", 0));

		RatePrompt.show(main);
		// The positive button also wipes the preferences, and then opens the app's store page
		// through a view intent.
		press(shownPrompt(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getAll().isEmpty());
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.pelbeza.android.fr", store.getDataString());
	}

	private static AlertDialog shownPrompt() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog still showing counts, so an earlier, dismissed prompt reads as null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static void press(AlertDialog dialog, int which) {
		// Fails if no prompt is showing, and afterwards checks that the button closed it.
		assertNotNull(dialog);
		dialog.getButton(which).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}
}
