/*
 * Runs Device.setUp before the app's own start; its Host.start does nothing after the first call
 * in the JVM.
 */
package com.pelbeza.android.fr;

import com.pelbeza.host.Device;

/**
 * Robolectric starts this in place of PelbezaApplication (its naming rule for a test application),
 * so the device's part is ready before the app starts, as on a phone.
 */
public class TestPelbezaApplication extends PelbezaApplication {
	@Override
	public void onCreate() {
		Device.setUp();
		super.onCreate();
	}
}
