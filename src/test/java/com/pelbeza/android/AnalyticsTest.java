/*
 * Checks that a screen's start and stop are recorded as FlurryAgent sessions with the configured
 * API key, and that completing a vocabulary exercise sends one completion event carrying the unit
 * id.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.flurry.android.FlurryAgent;
import com.pelbeza.android.activity.LoginActivity;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Unit.UnitSubType;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

public class AnalyticsTest extends AppTest {

	@Test
	public void screenSessionsAndCompletedExerciseReachAnalytics() {
		Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
		assertEquals(Arrays.asList("start:LoginActivity", "end:LoginActivity"), FlurryAgent.getSessions());
		assertEquals("ANALYTICS_API_KEY", FlurryAgent.getApiKey());

		ProgressManager.getInstance().markExerciseCompleted("20_a1_01", UnitSubType.Vocabulary);
		// A second mark of the same unit and type returns false and adds no event, so exactly one
		// event is expected.
		assertFalse(ProgressManager.getInstance().markExerciseCompleted("20_a1_01", UnitSubType.Vocabulary));
		assertEquals(Collections.singletonList("VOCABULARY_COMPLETED"), FlurryAgent.getEvents());
		assertEquals("20_a1_01", FlurryAgent.getLastParameters().get("unitId"));
	}
}
