/*
 * Plays reviews through the real exercise screens: a unit review reached from the unit overview,
 * and a mistakes review reached from the mistakes list. Helpers answer each screen with clicks,
 * drags and swipes, finding the right views through the entity tags they carry. ExerciseSession
 * holds the exercises and the current index, and ProgressManager records mistakes, completion and
 * berries. Each review ends on a result screen whose thumbnails are red or green per exercise;
 * nine trees are fully shown in both tests, which each have nine right answers.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeza.android.activity.*;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.*;
import com.pelbeza.android.data.Exercise.State;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.ExerciseTextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReviewTest extends AppTest {

	/**
	 * Screen classes in session order; types 1A and 1B both use ExerciseType1Activity, so the list
	 * mirrors 1A, 1B, 2, 3, 1A, 2, 1B, 3, 1A, 1B.
	 */
	static final Class<?>[] SCREENS = { ExerciseType1Activity.class, ExerciseType1Activity.class,
			ExerciseType2Activity.class, ExerciseType3Activity.class, ExerciseType1Activity.class,
			ExerciseType2Activity.class, ExerciseType1Activity.class, ExerciseType3Activity.class,
			ExerciseType1Activity.class, ExerciseType1Activity.class };

	@Test
	public void unitReviewToResult() throws Exception {
		UnitOverviewActivity unit = launch(UnitOverviewActivity.class,
				new Intent().putExtra("cid", "A1").putExtra("uid", "20_a1_01"));
		// Despite the flag, the review started here is still titled after the unit, as the next
		// screen shows.
		ExerciseSession.setMistakesReview(true); // as left by a mistakes review
		click(unit, R.id.btnReview);
		UnitReviewOverviewActivity overview = next(unit, UnitReviewOverviewActivity.class);
		assertEquals("Review: Greetings", text(overview, R.id.unit_review_overview_txt_welcome));
		click(overview, R.id.unit_review_overview_btn_start);

		// the first pick is wrong: a mistake
		Activity screen = next(overview, ExerciseType1Activity.class);
		// Exercise 0 is the session's first exercise, built when the review started.
		Exercise1 first = (Exercise1) ExerciseSession.getExercise(0);
		pick(screen, first, false);
		assertEquals(State.Failed, first.state);
		assertEquals(1, ProgressManager.getInstance().getMistakeCount());
		// Mistakes keep the image name without its .png ending.
		assertEquals(first.correctEntity.image.replace(".png", ""),
				ProgressManager.getInstance().getMistakes().get(0).entityImageName);

		// the second is answered and the screen turned while it waits: a swipe right on it shows the
		// first again, answered; the timer then opens the second, and a swipe left moves on
		ActivityController<ExerciseType1Activity> second = nextController(screen, ExerciseType1Activity.class);
		pick(second.get(), (Exercise1) ExerciseSession.getExercise(1), true);
		// recreate turns the screen while its answer timer is still pending.
		second.recreate();
		// A swipe of 200 px to the right goes back one exercise.
		fling(second.get().findViewById(R.id.exercise1_ll_root), 200);
		Activity back = next(second.get(), ExerciseType1Activity.class);
		assertEquals(0, ExerciseSession.getExerciseIndex());
		// Identity check: the first answer button still holds the first exercise's entity, and it
		// takes no clicks, since that exercise was answered.
		assertTrue(back.findViewById(R.id.exercise1_btn_answer1).getTag() == first.mEntities.get(0));
		assertFalse(back.findViewById(R.id.exercise1_btn_answer1).isClickable());
		screen = next(back, ExerciseType1Activity.class);
		assertEquals(1, ExerciseSession.getExerciseIndex());
		fling(screen.findViewById(R.id.exercise1_ll_root), -200);

		// the third is left halfway and come back to: its tiles and sentence start over
		ActivityController<ExerciseType2Activity> third = nextController(screen, ExerciseType2Activity.class);
		Exercise2 two = (Exercise2) ExerciseSession.getExercise(2);
		// Drops the first keyphrase word into the sentence rectangle, 5 px below its top edge.
		drag(tile(third.get(), two.keyphrase.split(" ")[0], true), 10,
				third.get().findViewById(R.id.exercise2_view_result_rectangle).getTop() + 5);
		// A full stop-and-restart cycle is what clears the half-built sentence.
		third.pause().stop().restart().start().resume();
		assertEquals("", text(third.get(), R.id.exercise2_view_result_rectangle));
		assertEquals(two.keyphrase.split(" ").length + 1,
				((ViewGroup) third.get().findViewById(R.id.exercise2_rl_words_layout)).getChildCount());
		// After the restart the third exercise is answered in full.
		answer(third.get(), two);
		// A wrong index of -1 matches no exercise, so exercises 3 to 9 are all answered right.
		screen = play(third.get(), 3, -1);
		UnitReviewResultActivity result = next(screen, UnitReviewResultActivity.class);
		assertEquals("Good job!", text(result, R.id.unit_review_txt_result));
		// Only the first thumbnail is red, for the one failed exercise.
		assertResult(result, "RGGGGGGGGG");
		assertTrue(ProgressManager.getInstance().isExerciseCompleted("20_a1_01", Unit.UnitSubType.Review));
		// The unit review earns 5 berries, announced in a toast with its own view.
		assertEquals(5, ProgressManager.getInstance().getBerries());
		assertEquals("Congratulations!\nYou earned 5 berries!",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
		// the result button shows the result again, without berries
		click(result, R.id.unit_review_result_btn_result);
		// Showing the result a second time leaves the berries at 5.
		result = next(result, UnitReviewResultActivity.class);
		assertEquals(5, ProgressManager.getInstance().getBerries());
		// Nine right answers, nine trees shown.
		waitTrees(result, 9);
	}

	@Test
	public void mistakesListAndReview() throws Exception {
		// mistakes of an earlier run: after a start no unit overview has been opened
		ExerciseSession.setCurrentUnit(null);
		Unit family = ExerciseSession.getCourseById("A1").findUnit("20_a1_02");
		Unit greetings = ExerciseSession.getCourseById("A1").findUnit("20_a1_01");
		ExerciseSession.loadUnitContent(RuntimeEnvironment.getApplication(), "fr", family);
		ExerciseSession.loadUnitContent(RuntimeEnvironment.getApplication(), "fr", greetings);
		Entity sister = family.entities.get(3), hello = greetings.entities.get(0);
		// sister is added before hello, and she comes first both in the list and in the review.
		ProgressManager.getInstance().addMistake(sister);
		ProgressManager.getInstance().addMistake(hello);

		MistakesActivity mistakes = launch(MistakesActivity.class, new Intent());
		ListView list = (ListView) mistakes.findViewById(R.id.mistakes_list);
		assertEquals(2, list.getCount());
		// Row 0 is the Family mistake and row 1 is hello, the order in which they were added.
		View row = list.getChildAt(1);
		assertEquals(hello.phrase, text(row, R.id.mistakes_row_txt_phrase));
		assertEquals(hello.phraseNative, text(row, R.id.mistakes_row_txt_otherphrase));
		assertEquals("Greetings", text(row, R.id.mistakes_row_txt_unitTopic));
		assertNotNull(((ImageView) row.findViewById(R.id.mistakes_row_Image)).getDrawable());
		assertEquals("Family", text(list.getChildAt(0), R.id.mistakes_row_txt_unitTopic));
		list.performItemClick(row, 1, 1);

		click(mistakes, R.id.mistakes_btn_review);
		ActivityController<UnitReviewOverviewActivity> shown = nextController(mistakes, UnitReviewOverviewActivity.class);
		// coming back to the overview shows the ten thumbnails once
		shown.pause().stop().restart().start().resume();
		UnitReviewOverviewActivity overview = shown.get();
		// The second thumbnail line holds 5 views, so resuming did not add the ten thumbnails
		// again.
		assertEquals(5, ((ViewGroup) overview.findViewById(R.id.unit_review_overview_ll_img_section_line2)).getChildCount());
		// With true as the default, a missing extra would fail this check, so the intent must say
		// false.
		assertFalse(overview.getIntent().getBooleanExtra("generateExercises", true));
		assertEquals("Review: Mistakes", text(overview, R.id.unit_review_overview_txt_welcome));
		List<Entity> entities = ExerciseSession.getEntities();
		assertEquals(10, entities.size());
		// The two mistakes come first; the other eight are family entities, and no image occurs
		// twice.
		assertTrue(entities.get(0) == sister && entities.get(1) == hello);
		Set<String> images = new HashSet<>();
		for (Entity entity : entities) {
			assertTrue(images.add(entity.image));
			assertTrue(entity.unit == family || entity == hello);
		}

		click(overview, R.id.unit_review_overview_btn_start);
		// Exercise 2, a type 2 exercise, is the one answered wrong.
		Activity screen = play(overview, 0, 2);
		Entity failed = ExerciseSession.getExercise(2).mEntities.get(0);
		// Every mistake left names the failed entity, so the two mistakes answered right are no
		// longer listed.
		for (Mistake mistake : ProgressManager.getInstance().getMistakes()) {
			assertEquals(failed.image.replace(".png", ""), mistake.entityImageName);
		}
		UnitReviewResultActivity result = next(screen, UnitReviewResultActivity.class);
		assertEquals("Good job!", text(result, R.id.unit_review_txt_result));
		// A mistakes review earns no berries and does not mark the family unit's review as done.
		assertEquals(0, ProgressManager.getInstance().getBerries());
		assertFalse(ProgressManager.getInstance().isExerciseCompleted("20_a1_02", Unit.UnitSubType.Review));
		// Only the third thumbnail, for exercise 2, is red.
		assertResult(result, "GGRGGGGGGG");
		waitTrees(result, 9);
	}

	/** Answers exercises from to 9 right, but for the wrong one, and returns the last screen. */
	static Activity play(Activity screen, int from, int wrong) throws InterruptedException {
		// Each pass first waits for the screen class of exercise i, then answers it.
		for (int i = from; i < 10; i++) {
			screen = next(screen, (Class<Activity>) SCREENS[i]);
			Exercise exercise = ExerciseSession.getExercise(i);
			// The wrong branch only works for a type 2 exercise, as its casts assume.
			if (i == wrong) {
				// type 2: three wrong words
				String first = ((Exercise2) exercise).keyphrase.split(" ")[0];
				View rect = screen.findViewById(R.id.exercise2_view_result_rectangle);
				// Three wrong drops, each followed by 1100 ms of looper time; afterwards the third
				// bulb shows red.
				for (int n = 0; n < 3; n++) {
					drag(tile(screen, first, false), 10, rect.getTop() + 5);
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
				}
				assertEquals(R.drawable.review_redbulb, shadowOf(((ImageView) screen.findViewById(
						R.id.exercise2_img_graybulb3)).getDrawable()).getCreatedFromResId());
				assertTrue(ProgressManager.getInstance().getMistakes().contains(
						new Mistake(exercise.mEntities.get(0), "A1")));
				// only the native words are left, in order
				assertEquals(((Exercise2) exercise).keyphraseNative.split(" ").length + 1,
						((ViewGroup) screen.findViewById(R.id.exercise2_rl_words_layout)).getChildCount());
			} else {
				answer(screen, exercise);
			}
			// Only the exercise at index wrong may fail.
			assertEquals("exercise " + i, i == wrong ? State.Failed : State.Passed, exercise.state);
		}
		return screen;
	}

	/** The thumbnails' colours, R red and G green, in the order of the exercises. */
	static void assertResult(Activity result, String colours) {
		String shown = "";
		for (int id : new int[] { R.id.unit_review_result_ll_img_section_line1, R.id.unit_review_result_ll_img_section_line2 }) {
			ViewGroup line = (ViewGroup) result.findViewById(id);
			for (int i = 0; i < line.getChildCount(); i++) {
				int res = shadowOf(line.getChildAt(i).getBackground()).getCreatedFromResId();
				shown += res == R.drawable.rounded_rectangle_red ? "R" : res == R.drawable.rounded_rectangle_green ? "G" : "?";
			}
		}
		assertEquals(colours, shown);
	}

	static void waitTrees(UnitReviewResultActivity result, int count) throws InterruptedException {
		ViewGroup trees = (ViewGroup) result.findViewById(R.id.unit_review_result_img_tree1).getParent();
		// Polls up to 300 times, running the looper and sleeping 20 ms, until tree count-1 is
		// fully opaque.
		for (int n = 0; n < 300 && ((ImageView) trees.getChildAt(count - 1)).getImageAlpha() < 255; n++) {
			idle();
			Thread.sleep(20);
		}
		// The first count trees must be at alpha 255 and the rest at 128.
		for (int i = 0; i < 10; i++) {
			assertEquals("tree " + i, i < count ? 255 : 128, ((ImageView) trees.getChildAt(i)).getImageAlpha());
		}
	}

	static void answer(Activity screen, Exercise exercise) {
		// Type 1: click the button tagged with the correct entity.
		if (exercise instanceof Exercise1) {
			pick(screen, (Exercise1) exercise, true);
		} else if (exercise instanceof Exercise2) {
			View rect = screen.findViewById(R.id.exercise2_view_result_rectangle);
			// Type 2: drag every keyphrase word, in order, into the rectangle.
			for (String word : ((Exercise2) exercise).keyphrase.split(" ")) {
				drag(tile(screen, word, true), 10, rect.getTop() + 5);
			}
		} else {
			// Type 3: drag the entities of the correct order onto the phrase slots.
			List<Entity> right = ((Exercise3) exercise).correctOrderedEntities;
			int[] phrases = { R.id.exercise3_txt_phrase1, R.id.exercise3_txt_phrase2, R.id.exercise3_txt_phrase3,
					R.id.exercise3_txt_phrase4 };
			// the second word on the first phrase, then the first word there: the second goes where
			// the first was
			View slot = screen.findViewById(phrases[0]), firstWord = word(screen, right.get(0));
			int left = firstWord.getLeft(), top = firstWord.getTop();
			dragTo(word(screen, right.get(1)), slot);
			dragTo(firstWord, slot);
			// 1100 ms of looper time lets the swap settle before the position check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			// The second word must now sit where the first one started.
			assertEquals(left + "," + top, word(screen, right.get(1)).getLeft() + "," + word(screen, right.get(1)).getTop());
			for (int k = 1; k < 4; k++) {
				dragTo(word(screen, right.get(k)), screen.findViewById(phrases[k]));
			}
			// once judged, the words stay put
			left = firstWord.getLeft();
			top = firstWord.getTop();
			dragTo(firstWord, screen.findViewById(phrases[3]));
			assertEquals(left + "," + top, firstWord.getLeft() + "," + firstWord.getTop());
		}
	}

	static void pick(Activity screen, Exercise1 exercise, boolean right) {
		// With right true, the first button tagged with the correct entity is clicked; with right
		// false, the first other button is; if none matches, nothing is clicked.
		for (int id : new int[] { R.id.exercise1_btn_answer1, R.id.exercise1_btn_answer2, R.id.exercise1_btn_answer3 }) {
			View button = screen.findViewById(id);
			if ((button.getTag() == exercise.correctEntity) == right) {
				button.performClick();
				idle();
				return;
			}
		}
	}

	static View tile(Activity screen, String text, boolean equal) {
		ViewGroup words = (ViewGroup) screen.findViewById(R.id.exercise2_rl_words_layout);
		for (int i = 0; i < words.getChildCount(); i++) {
			View child = words.getChildAt(i);
			// With equal false, any visible tile whose text differs matches, which gives a wrong
			// word.
			if (child instanceof ExerciseTextView && child.getVisibility() == View.VISIBLE
					&& ((TextView) child).getText().toString().equals(text) == equal) {
				return child;
			}
		}
		throw new AssertionError("no tile " + text);
	}

	static View word(Activity screen, Entity entity) {
		// The word views are the siblings of exercise3_btn_word1, matched by tag identity.
		ViewGroup parent = (ViewGroup) screen.findViewById(R.id.exercise3_btn_word1).getParent();
		for (int i = 0; i < parent.getChildCount(); i++) {
			if (parent.getChildAt(i).getTag() == entity) {
				return parent.getChildAt(i);
			}
		}
		throw new AssertionError();
	}

	static void dragTo(View view, View target) {
		drag(view, target.getLeft(), target.getTop());
	}

	/** Presses the view, moves it so its top left lies at (left, top), and lets it go there. */
	static void drag(View view, int left, int top) {
		long time = SystemClock.uptimeMillis();
		// x and y are in the view's own coordinates: for a 40 px wide view at left 100 and a
		// target left of 10, x = 10 - 100 + 20 = -70, which puts the centre at 30 in the parent
		// and the left edge at 10.
		int x = left - view.getLeft() + view.getWidth() / 2, y = top - view.getTop() + view.getHeight() / 2;
		// The press and the release are at the view's centre, while the move carries it to the
		// target; the looper runs after the move and after the release.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2,
				view.getHeight() / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y, 0));
		idle();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, view.getWidth() / 2,
				view.getHeight() / 2, 0));
		idle();
	}

	/** A swipe of dx pixels, to the right when dx is positive. */
	static void fling(View view, int dx) {
		long time = SystemClock.uptimeMillis();
		// For dx = 200 the touch goes from x 50 through 150 to 250; for dx = -200 it goes from 450
		// through 350 to 250, all at y 200.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250 - dx, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 250 - dx / 2, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 250, 200, 0));
		idle();
	}
}
