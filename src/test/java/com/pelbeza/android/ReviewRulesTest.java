/*
 * Tests review rules without screens. ProgressManager keeps a capped list of mistakes with no
 * duplicates, matched by entity image. ExerciseSession steps through a fixed order of ten exercise
 * types. The exercise classes judge answers by content, not by position in a shuffle. Unit content
 * comes from the French course data.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ExerciseType;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

public class ReviewRulesTest extends AppTest {

	/**
	 * Looks up a unit of course A1 and loads its French content, which fills its entities and
	 * questions.
	 */
	static Unit unit(String uid) {
		Unit unit = ExerciseSession.getCourseById("A1").findUnit(uid);
		ExerciseSession.loadUnitContent(RuntimeEnvironment.getApplication(), "fr", unit);
		return unit;
	}

	@Test
	public void mistakesAreKeptOnceUpToThirty() {
		ProgressManager progress = ProgressManager.getInstance();
		Vector<Entity> all = new Vector<>();
		// Four units give at least 31 entities, as all.get(30) shows, which is enough to pass the
		// cap.
		for (String uid : new String[] { "20_a1_01", "20_a1_02", "20_a1_04", "20_a1_05" }) {
			all.addAll(unit(uid).entities);
		}
		progress.addMistake(all.get(0));
		// Adding the same entity twice keeps a single mistake.
		progress.addMistake(all.get(0));
		assertEquals(1, progress.getMistakeCount());
		for (Entity entity : all) {
			progress.addMistake(entity);
		}
		// The list stops at 30 and the entity at index 30 is missing, so later mistakes are
		// dropped rather than replacing earlier ones.
		assertEquals(30, progress.getMistakeCount());
		assertFalse(progress.getMistakes().contains(new Mistake(all.get(30), "A1")));

		// removed by its image, whichever entity names it
		Entity sameImage = new Entity(all.get(5).unit);
		sameImage.image = all.get(5).image;
		// The match is on image only, so a bare entity carrying just that image removes the
		// mistake.
		progress.removeMistake(sameImage);
		assertEquals(29, progress.getMistakeCount());
		assertFalse(progress.getMistakes().contains(new Mistake(all.get(5), "A1")));
		// The removal freed a place, so the 31st entity now gets in.
		progress.addMistake(all.get(30));
		assertTrue(progress.getMistakes().contains(new Mistake(all.get(30), "A1")));
	}

	@Test
	public void sessionOrderEndsAndMistakeLookup() {
		ExerciseType a = ExerciseType.ExerciseType1A, b = ExerciseType.ExerciseType1B;
		ExerciseType two = ExerciseType.ExerciseType2, three = ExerciseType.ExerciseType3;
		assertArrayEquals(new ExerciseType[] { a, b, two, three, a, two, b, three, a, b },
				ExerciseSession.getExerciseTypes());
		ExerciseSession.resetExerciseIndex();
		assertTrue(ExerciseSession.isFirstExercise());
		// Nine nextExercise calls lead from the first to the last of the ten types, which is 1B.
		for (int i = 0; i < 9; i++) {
			assertFalse(ExerciseSession.isLastExercise());
			ExerciseSession.nextExercise();
			assertFalse(ExerciseSession.isFirstExercise());
		}
		assertTrue(ExerciseSession.isLastExercise());
		assertEquals(b, ExerciseSession.getCurrentExerciseType());
		// Moving past the end leaves no current type rather than wrapping round.
		ExerciseSession.nextExercise();
		assertNull(ExerciseSession.getCurrentExerciseType());
		ExerciseSession.resetExerciseIndex();
		// Going back from the start keeps isFirstExercise true but leaves no current type.
		ExerciseSession.previousExercise();
		assertTrue(ExerciseSession.isFirstExercise());
		assertNull(ExerciseSession.getCurrentExerciseType());
		// Resets the shared index so later code starts at the first exercise.
		ExerciseSession.resetExerciseIndex();

		// a mistake names its entity by image; the lookup reads the unit's content if need be
		Unit food = ExerciseSession.getCourseById("A1").findUnit("20_a1_04");
		// The unit's content is not loaded yet, so entities is still null.
		assertNull(food.entities);
		Entity named = new Entity(food);
		named.image = "20_a1_04_10.png";
		Entity found = ExerciseSession.getEntityForMistake(RuntimeEnvironment.getApplication(), new Mistake(named, "A1"));
		// The tenth entity, index 9, has that image, and the lookup returns that same object from
		// the list it just loaded.
		assertSame(food.entities.get(9), found);
		assertEquals("20_a1_04_10.png", found.image);
	}

	@Test
	public void answersAreJudgedWhateverTheShuffle() {
		Unit unit = unit("20_a1_01");
		Question question = unit.questions[0];
		Vector<Entity> words = new Vector<>(unit.entities.subList(0, 4));
		// DialogExercise and Exercise3 are built twenty times so that several shuffles get judged.
		for (int n = 0; n < 20; n++) {
			DialogExercise dialog = new DialogExercise(question);
			for (String answer : dialog.mAnswers) {
				dialog.choosenAnswer = answer;
				dialog.evaluateAnswer();
				assertEquals(answer, answer.equals("Il s'appelle Tom.") ? DialogExercise.State.Passed
						: DialogExercise.State.Failed, dialog.state);
			}

			Exercise3 exercise = new Exercise3(new Vector<>(words));
			// correctOrderedEntities keeps the order given, whatever mEntities holds.
			assertEquals(words, exercise.correctOrderedEntities);
			for (int i = 0; i < 4; i++) {
				exercise.mEntities.set(i, words.get(i));
			}
			assertArrayEquals(new Boolean[] { true, true, true, true }, exercise.checkAnswers());
			// Swapping positions 1 and 3 makes only those two wrong.
			exercise.mEntities.set(1, words.get(3));
			exercise.mEntities.set(3, words.get(1));
			assertArrayEquals(new Boolean[] { true, false, true, false }, exercise.checkAnswers());
		}
	}
}
