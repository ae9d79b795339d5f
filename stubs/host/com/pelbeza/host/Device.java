/*
 * Sets Robolectric up so every sound reports 500 ms with no preparation delay, storage is mounted,
 * and the servers run; nextStartedActivity polls every 20 ms.
 */
package com.pelbeza.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Stands in for the device's part under Robolectric (host setup, not app code): sounds that
 * can be played, mounted external storage with free space, and the loopback servers of stubs/.
 */
public final class Device {

	public static void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 50000 free blocks of 4096 bytes: about 195 MB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Host.start();
	}

	/**
	 * Runs the main looper, letting background threads and timers post to it, until the activity
	 * starts another one; null when none is started within the given time.
	 */
	public static Intent nextStartedActivity(Activity activity, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
