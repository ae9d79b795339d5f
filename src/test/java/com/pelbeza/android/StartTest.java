/*
 * Starts the app as the launcher would and checks that the splash screen hands over to the main
 * menu and that the menu shows a new user's state. The activity is paused and resumed mid-load so
 * that the hand-over is also covered after an interruption.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeza.android.activity.MainActivity;
import com.pelbeza.android.activity.SplashScreenActivity;
import com.pelbeza.android.fr.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

	@Test
	public void launcherReachesMainMenu() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelbeza.android.fr");
		// The launcher intent resolved for the package must name the splash screen, so this also
		// covers the manifest's launcher entry.
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
		// left while loading and come back to
		splash.pause().stop().restart().start().resume();
		// The interruption above must not keep the splash screen from moving on to the main menu.
		MainActivity main = next(splash.get(), MainActivity.class);

		// A new user has no berries, is logged out and has started none of the three areas.
		assertEquals("0", ((TextView) main.findViewById(R.id.main_txt_berries)).getText().toString());
		assertEquals(main.getString(R.string.login), ((Button) main.findViewById(R.id.main_btn_login)).getText().toString());
		assertEquals(main.getString(R.string.sel_notstarted), text(main, R.id.main_txt_selection_state));
		assertEquals(main.getString(R.string.con_notstarted), text(main, R.id.main_txt_coursestate));
		assertEquals(main.getString(R.string.mis_notstarted), text(main, R.id.main_txt_mistakesstate));
	}
}
