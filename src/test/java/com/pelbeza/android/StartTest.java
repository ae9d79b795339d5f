package com.pelbeza.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.pelbeza.android.activity.MainActivity;
import com.pelbeza.android.activity.SplashScreenActivity;
import com.pelbeza.android.fr.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

	@Test
	public void launcherReachesMainMenu() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelbeza.android.fr");
		assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = next(launch(SplashScreenActivity.class, launch), MainActivity.class);

		assertEquals("0", ((TextView) main.findViewById(R.id.main_txt_berries)).getText().toString());
		assertEquals(main.getString(R.string.login), ((Button) main.findViewById(R.id.main_btn_login)).getText().toString());
		assertEquals(main.getString(R.string.sel_notstarted), text(main, R.id.main_txt_selection_state));
		assertEquals(main.getString(R.string.con_notstarted), text(main, R.id.main_txt_coursestate));
		assertEquals(main.getString(R.string.mis_notstarted), text(main, R.id.main_txt_mistakesstate));
	}
}
