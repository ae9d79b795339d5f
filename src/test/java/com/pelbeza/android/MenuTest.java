/*
 * Drives the main menu and the course selection screen against progress built through
 * ProgressManager. It checks texts, images, toasts and which screen each row or button starts.
 * Progress is set up before each launch, and MainActivity is launched again after every change so
 * the new state is shown.
 */
package com.pelbeza.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.pelbeza.android.activity.*;
import com.pelbeza.android.course.*;
import com.pelbeza.android.data.*;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.data.sync.Progress;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTest {

	@Test
	public void mainMenuShowsProgressAndRowsOpenScreens() throws Exception {
		ProgressManager pm = ProgressManager.getInstance();
		Progress saved = new Progress();
		saved.setUserName("Marie");
		// The user name enters through a progress file saved at the active user's path and loaded,
		// before completion and berries are added.
		PelbezaUtils.saveXml(saved, pm.getActiveUserFilePath());
		pm.loadProgress();
		// Completing every exercise type of the first A1 unit makes the continue row open the next
		// unit, 20_a1_02, as checked below.
		complete("20_a1_01");
		pm.addBerries(30);
		MainActivity main = launch(MainActivity.class, new Intent());
		assertEquals("30", text(main, R.id.main_txt_berries));
		assertEquals("Logged in as Marie", text(main, R.id.main_btn_login));
		assertEquals("In progress: " + main.getString(R.string.A1), text(main, R.id.main_txt_selection_state));
		assertEquals("Continue after Greetings", text(main, R.id.main_txt_coursestate));
		assertEquals("No mistakes so far", text(main, R.id.main_txt_mistakesstate));

		touch(main, R.id.main_rowCurseSelection);
		opens(CourseSelectionActivity.class, main);
		touch(main, R.id.main_rowAbout);
		assertEquals("file:///android_asset/About/about_enc.html", opens(WebViewActivity.class, main).getStringExtra("localUrl"));
		touch(main, R.id.main_rowMistakes);
		// With no mistakes recorded, the mistakes row starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());
		touch(main, R.id.main_rowContinueCourse);
		assertEquals("20_a1_02", opens(UnitOverviewActivity.class, main).getStringExtra("uid"));
		click(main, R.id.main_btn_login);
		opens(LoginActivity.class, main);
	}

	@Test
	public void continueRowAndCongratulationFollowProgress() throws Exception {
		MainActivity main = launch(MainActivity.class, new Intent());
		// With no progress at all, the continue row leads to course selection.
		touch(main, R.id.main_rowContinueCourse);
		opens(CourseSelectionActivity.class, main);

		ProgressManager pm = ProgressManager.getInstance();
		// Marking a single exercise type leaves the course in progress, which the course state
		// text then reports.
		pm.markExerciseCompleted("20_a1_06", UnitSubType.Vocabulary);
		Unit greetings = ExerciseSession.getCourseById("A1").findUnit("20_a1_01");
		// A unit's entities exist only after its content is loaded, so it is loaded before its
		// first entity is recorded as a mistake.
		ExerciseSession.loadUnitContent(main, "fr", greetings);
		pm.addMistake(greetings.entities.get(0));
		main = launch(MainActivity.class, new Intent());
		assertEquals("In progress: Around town", text(main, R.id.main_txt_coursestate));
		assertEquals("1 mistakes to review", text(main, R.id.main_txt_mistakesstate));
		touch(main, R.id.main_rowMistakes);
		opens(MistakesActivity.class, main);
		touch(main, R.id.main_rowContinueCourse);
		assertEquals("A1", opens(CourseCatalogActivity.class, main).getStringExtra("cid"));

		// After this A2 unit is completed, both state texts report A2 finished, and continue goes
		// back to course selection.
		complete("20_a2_01");
		main = launch(MainActivity.class, new Intent());
		assertEquals("You finished A2 Elementary!", text(main, R.id.main_txt_selection_state));
		assertEquals("You finished A2 Elementary!", text(main, R.id.main_txt_coursestate));
		touch(main, R.id.main_rowContinueCourse);
		opens(CourseSelectionActivity.class, main);

		// Every exercise type of every unit of every loaded course is marked, to reach the
		// all-courses-finished text.
		for (Course course : ExerciseSession.getCourses()) {
			for (Unit unit : course.unitList) complete(unit.uid);
		}
		main = launch(MainActivity.class, new Intent());
		assertEquals("You finished all the courses!", text(main, R.id.main_txt_coursestate));
		touch(main, R.id.main_rowContinueCourse);
		opens(CourseSelectionActivity.class, main);
	}

	@Test
	public void courseSelectionShowsCrownsTreeAndWelcomeBerriesOnce() throws Exception {
		// B1 is activated through its product id, and the row check below expects the gold crown
		// only for B1.
		CourseManager.getInstance().activateCourseByProduct(CourseManager.toProductId("B1"));
		complete("20_a2_01");
		complete("20_b1_01");
		CourseSelectionActivity sel = launch(CourseSelectionActivity.class, new Intent());
		// The header's 10 berries match the welcome toast's reward on this first opening.
		assertEquals("10", text(sel, R.id.header_txt_berries));
		assertEquals("Congratulations!\nYou earned 10 berries!", toast());
		assertEquals("tree2", image(sel.getWindow().getDecorView(), R.id.select_course_img_tree));

		ListView list = sel.findViewById(R.id.select_course_list);
		String rows = "";
		// Rows are read from the list's laid-out child views; the four levels are expected in
		// order as title plus crown drawable name.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows += text(row, R.id.course_txt_title) + " " + image(row, R.id.course_img_crown) + ";";
		}
		assertEquals("A1 Beginner shared_crown_grey;A2 Elementary shared_crown_grey;"
				+ "B1 Intermediate shared_crown_gold;B2 Upper Intermediate shared_crown_grey;", rows);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("A1", opens(CourseCatalogActivity.class, sel).getStringExtra("cid"));

		// A second launch must show no new toast, proving the welcome berries are given once.
		int toasts = ShadowToast.shownToastCount();
		sel = launch(CourseSelectionActivity.class, new Intent());
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	static void complete(String uid) {
		// Marks every exercise type of the unit, which counts as completing it.
		for (UnitSubType type : UnitSubType.values()) {
			ProgressManager.getInstance().markExerciseCompleted(uid, type);
		}
	}

	/** Presses and releases the row as a finger would. */
	private static void touch(Activity activity, int id) {
		View row = activity.findViewById(id);
		long t = SystemClock.uptimeMillis();
		// Down and up are sent as separate events 80 ms apart at position 1,1, reaching the row
		// through dispatchTouchEvent as a finger press would, unlike click.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** The screen started next, checked. */
	static Intent opens(Class<?> expected, Activity from) {
		// getNextStartedActivity consumes the intent it returns, so successive calls check
		// successive starts in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Name of the drawable shown. */
	static String image(View parent, int id) {
		// Robolectric records the resource id a drawable was created from, which is then mapped
		// back to its entry name, for example shared_crown_gold.
		int res = shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
		return parent.getResources().getResourceEntryName(res);
	}

	static String toast() {
		// Reads the text view with id text inside the latest toast's own view.
		return text(ShadowToast.getLatestToast().getView(), R.id.text);
	}
}
