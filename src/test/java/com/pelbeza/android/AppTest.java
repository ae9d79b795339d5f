/*
 * Base for the Robolectric app tests. It resets FlurryAgent and MarketBillingService before each
 * test and clears the app's static singletons by reflection after it. Helpers launch screens,
 * follow the screen another starts, read text views and click views. Clicks end by draining the
 * main looper, so handler posts, billing callbacks included, have run before a test checks
 * results.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.flurry.android.FlurryAgent;
import com.pelbeza.android.billing.PurchaseManager;
import com.pelbeza.android.billing.PurchaseObserver;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.host.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Runs each test on a freshly started app with the device's part and the stand-ins set up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetStandIns() {
		FlurryAgent.reset();
		MarketBillingService.reset();
	}

	/**
	 * The app's singletons outlive a test in Robolectric's class loader: clear them, so the next
	 * test's application loads everything again.
	 */
	@After
	public void clearSingletons() throws Exception {
		// Each call nulls a static field found by name, so renaming any of these fields makes
		// every test fail in teardown with NoSuchFieldException.
		clear(ExerciseSession.class, "coursesById");
		clear(ExerciseSession.class, "currentUnit");
		clear(ProgressManager.class, "instance");
		clear(CourseManager.class, "instance");
		clear(PurchaseManager.class, "instance");
		// The observer is static, so without this an observer from one test could still receive
		// answers posted during the next.
		PurchaseObserver.unregister();
	}

	protected static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		// The target is null because the fields are static; setAccessible lets set write private
		// fields.
		field.set(null, null);
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that the activity opens next, started as the system would. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
		return nextController(from, expected).get();
	}

	/** The same, with its controller, to take it through the rest of its lifecycle. */
	protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected)
			throws InterruptedException {
		// A null intent fails with the source screen's name, and a different target class fails
		// the equality check.
		Intent intent = Device.nextStartedActivity(from, 8000);
		assertNotNull("no screen opened from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup takes the new activity through create, start and resume with the intent it was
		// started with.
		return Robolectric.buildActivity(expected, intent).setup();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static void idle() {
		// Runs the tasks queued on the main looper, so handler posts take effect before the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick calls the click listener directly, and idle then runs what the listener
		// posted.
		view.performClick();
		idle();
	}
}
