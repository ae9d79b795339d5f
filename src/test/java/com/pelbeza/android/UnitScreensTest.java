/*
 * Drives the unit screens through Robolectric: the course catalog, the unit overview, the
 * vocabulary pager and the dialogue with its questions and result. Tests set progress directly
 * through ProgressManager, launch a screen, then follow the intents it starts. Animations and
 * delayed posts are moved on with the paused main looper's clock. Sounds are recorded through a
 * media info provider that reads which file AudioPlayer is loading, so the tests can assert the
 * order in which sounds play.
 */
package com.pelbeza.android;

import static com.pelbeza.android.MenuTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.pelbeza.android.activity.*;
import com.pelbeza.android.course.*;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.fr.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

public class UnitScreensTest extends AppTest {
	/**
	 * Shared between the provider installed by listen() and played(); it is emptied by both.
	 */
	private static final List<String> sounds = new ArrayList<>();

	@Test
	@Config(qualifiers = "h1000dp")
	public void catalogShowsUnitsAndOpensFreeUnit() throws Exception {
		// Vocabulary done for the second unit shows up as the "+--" marker on its row.
		ProgressManager.getInstance().markExerciseCompleted("20_a1_02", UnitSubType.Vocabulary);
		// The tall screen qualifier makes the ListView lay out all six rows as children; otherwise
		// rows below the fold would not exist to read.
		CourseCatalogActivity catalog = launch(CourseCatalogActivity.class, new Intent().putExtra("cid", "A1"));
		ListView list = catalog.findViewById(R.id.course_catalog_list);
		String rows = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows += text(row, R.id.course_catalog_txt_topic) + (shown(row, R.id.course_catalog_txt_grammer) ? " grammar" : "")
					+ (shown(row, R.id.course_catalog_txt_free) ? " free" : "")
					+ (shown(row, R.id.course_catalog_img_crown) ? " " + image(row, R.id.course_catalog_img_crown) : "") + " "
					+ done(row, R.id.course_catalog_img_vocab_small) + done(row, R.id.course_catalog_img_dialogueimg_small)
					+ done(row, R.id.course_catalog_img_reviewimg_small) + ";";
		}
		// Each row is written as its topic, grammar and free flags, the crown resource when shown,
		// and three markers for vocabulary, dialogue and review. Only the unbought sixth unit
		// shows the grey crown.
		assertEquals("Greetings free ---;Family free +--;Grammar: articles grammar free ---;Food and drink free ---;"
				+ "Time and days free ---;Around town shared_crown_grey ---;", rows);
		assertEquals("Say hello, introduce yourself and say goodbye.", text(list.getChildAt(0), R.id.course_catalog_txt_content));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("20_a1_01", opens(UnitOverviewActivity.class, catalog).getStringExtra("uid"));
	}

	@Test
	public void unitOverviewShowsStateTreesAndOpensExercises() throws Exception {
		// Dialogue done for this B1 unit gives the "-+-" markers at 225.
		ProgressManager.getInstance().markExerciseCompleted("20_b1_01", UnitSubType.Dialogue);
		UnitOverviewActivity o = launch(UnitOverviewActivity.class, new Intent().putExtra("cid", "B1").putExtra("uid", "20_b1_01"));
		assertEquals("At work", text(o, R.id.header_txt_pagename));
		assertFalse(text(o, R.id.unit_overview_txt_content).isEmpty());
		assertNotNull(((ImageView) o.findViewById(R.id.unit_overview_img_unit)).getDrawable());
		assertEquals("-+-", done(o, R.id.btnVocabulary) + done(o, R.id.btnDialogue) + done(o, R.id.btnReview));

		// B1 is the third level: three trees grow, the fourth stays dim
		for (int i = 0; i < 250 && !trees(o).startsWith("255 255 255"); i++) {
			Thread.sleep(20);
			idle();
		}
		Thread.sleep(800);
		idle();
		assertEquals("255 255 255 128 ", trees(o));

		click(o, R.id.btnVocabulary);
		assertEquals("20_b1_01", opens(VocabularyActivity.class, o).getStringExtra("uid"));
		click(o, R.id.btnDialogue);
		opens(DialogActivity.class, o);
		click(o, R.id.btnReview);
		opens(UnitReviewOverviewActivity.class, o);
	}

	@Test
	public void vocabularyStepsThroughEntitiesAndPaysOnce() throws Exception {
		ProgressManager pm = ProgressManager.getInstance();
		pm.markExerciseCompleted("20_a1_01", UnitSubType.Dialogue);
		pm.markExerciseCompleted("20_a1_01", UnitSubType.Review);
		// Listening starts before the screen opens, so the sound played on entry is recorded too.
		listen();
		VocabularyActivity v = open(VocabularyActivity.class, R.id.btnVocabulary);
		assertEquals("Bonjour madame, comment allez-vous ?|Hello madam, how are you?", entity(v));
		// The bitmap of the right-hand picture is kept, so that after tapping it and letting the
		// animation run, assertSame can show that the same picture has moved to the middle.
		Object second = picture(v, R.id.imageView3);
		tap(v, R.id.imageView3);
		assertEquals("Je m'appelle Julie.|My name is Julie.", entity(v));
		run(1000);
		assertSame(second, picture(v, R.id.imageView2));
		// Tapping the left picture goes back, and the swipe from x 300 to 50 goes forward again.
		// Each change plays the shown entity's phrase: entry 1_p, forward 2_p, back 1_p, swipe
		// forward 2_p, swipe back 1_p.
		tap(v, R.id.imageView1);
		swipe(v, 300, 50);
		assertTrue(entity(v).startsWith("Je m'appelle Julie."));
		swipe(v, 50, 300);
		assertEquals("1_p 2_p 1_p 2_p 1_p ", played());

		// The text button switches between the full phrase and the key phrase. The two switches
		// and the audio tap account for the three sounds 1_k, 1_p and 1_p, in that order.
		tap(v, R.id.ivTextButton);
		assertEquals("Bonjour madame|Hello madam", entity(v));
		tap(v, R.id.ivTextButton);
		assertTrue(entity(v).startsWith("Bonjour madame, comment"));
		tap(v, R.id.ivAudioButton);
		assertEquals("1_k 1_p 1_p ", played());

		// Ten taps move past the last of the unit's ten entities, which ends the exercise.
		for (int i = 0; i < 10; i++) tap(v, R.id.imageView3);
		assertTrue(v.isFinishing());
		assertEquals("Congratulations!\nYou earned 25 berries!", toast());
		// Reloading from storage shows that the completion and the berries were saved, not only
		// held in memory.
		pm.loadProgress();
		assertTrue(pm.isExerciseCompleted("20_a1_01", UnitSubType.Vocabulary));
		assertEquals(25, pm.getBerries());

		// A second run through the same unit shows no new toast and leaves the berries at 25, so
		// the reward is paid only once.
		int toasts = ShadowToast.shownToastCount();
		v = open(VocabularyActivity.class, R.id.btnVocabulary);
		for (int i = 0; i < 10; i++) tap(v, R.id.imageView3);
		assertTrue(v.isFinishing());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(25, pm.getBerries());
	}

	@Test
	public void dialogueQuestionsResultAndReward() throws Exception {
		DialogActivity d = open(DialogActivity.class, R.id.btnDialogue);
		assertEquals("Bonjour !", text(d, R.id.dialog_txt_topic));
		assertTrue(text(d, R.id.dialog_txt_text).contains("Et toi ?\n\nTom :"));
		// The flag switches the title and text between the French and the native language; a
		// second tap switches back.
		click(d, R.id.dialog_img_flag);
		assertEquals("Hello!", text(d, R.id.dialog_txt_topic));
		assertTrue(text(d, R.id.dialog_txt_text).contains("And you?\n\nTom:"));
		assertEquals("enc_flag_button", image(d.getWindow().getDecorView(), R.id.dialog_img_flag));
		click(d, R.id.dialog_img_flag);
		assertEquals("Bonjour !", text(d, R.id.dialog_txt_topic));
		listen();
		click(d, R.id.dialog_img_speeker);
		assertEquals("dialog ", played());

		ProgressManager pm = ProgressManager.getInstance();
		// A wrong first answer leaves the dialogue incomplete; the later all-right attempt pays 5
		// berries.
		DialogResultActivity result = answer(d, false);
		assertEquals("red green green ", colours(result));
		assertFalse(pm.isExerciseCompleted("20_a1_01", UnitSubType.Dialogue));

		click(result, R.id.dialog_result_btn_again);
		result = answer(next(result, DialogActivity.class), true);
		assertEquals("green green green ", colours(result));
		assertTrue(pm.isExerciseCompleted("20_a1_01", UnitSubType.Dialogue));
		assertEquals(5, pm.getBerries());
		assertEquals("Congratulations!\nYou earned 5 berries!", toast());
		click(result, R.id.dialog_result_btn_continue);
		next(result, UnitOverviewActivity.class);

		// a unit without a dialogue opens its screen silently
		ExerciseSession.getCourseById("A1").findUnit("20_a1_01").dialog = null;
		// Listening again clears the record, so the empty result below concerns only the tap on
		// the speaker.
		listen();
		d = launch(DialogActivity.class, new Intent().putExtra("cid", "A1").putExtra("uid", "20_a1_01"));
		click(d, R.id.dialog_img_speeker);
		assertEquals("", played());
	}

	/** Answers the three questions by tapping, the first one wrongly unless firstRight. */
	private static DialogResultActivity answer(DialogActivity d, boolean firstRight) throws Exception {
		String[] right = {"Il s'appelle Tom.", "Très bien.", "Au revoir !"};
		click(d, R.id.dialog_btn_start);
		DialogQuestionActivity q = next(d, DialogQuestionActivity.class);
		for (int i = 0; i < 3; i++) {
			// Waits for up to about 5 s until the question text carries its number prefix, so an
			// answer is never tapped on the previous question.
			for (int n = 0; n < 250 && !text(q, R.id.dialog_question_txt_question).startsWith((i + 1) + ". "); n++) {
				Thread.sleep(20);
				idle();
			}
			for (int id : new int[] {R.id.dialog_question_txt_answer1, R.id.dialog_question_txt_answer2, R.id.dialog_question_txt_answer3}) {
				// Clicks the first button whose match against the right answer equals the wanted
				// outcome: the right one when wanted, otherwise the first wrong one.
				if (text(q, id).equals(right[i]) == (i > 0 || firstRight)) {
					click(q, id);
					break;
				}
			}
		}
		return next(q, DialogResultActivity.class);
	}

	private static String colours(Activity result) {
		String s = "";
		for (int id : new int[] {R.id.dialog_result_txt_question1, R.id.dialog_result_txt_question2, R.id.dialog_result_txt_question3}) {
			int c = ((TextView) result.findViewById(id)).getCurrentTextColor();
			// Any colour other than the two resource colours is written as "?", so the assertions
			// fail visibly.
			s += (c == result.getColor(R.color.green) ? "green " : c == result.getColor(R.color.red) ? "red " : "? ");
		}
		return s;
	}

	private static <T extends Activity> T open(Class<T> type, int button) throws Exception {
		// Always opens A1's first unit, whose data the vocabulary and dialogue tests assert.
		UnitOverviewActivity o = launch(UnitOverviewActivity.class, new Intent().putExtra("cid", "A1").putExtra("uid", "20_a1_01"));
		click(o, button);
		return next(o, type);
	}

	/** Lets running animations (input is locked meanwhile) and sounds end, then taps. */
	private static Object picture(Activity a, int id) {
		// The bitmap is returned as Object, so that tests compare identity only.
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	private static void tap(Activity a, int id) {
		// The second before the click lets earlier animations end; the 100 ms after it run the
		// work the click posts.
		run(1000);
		a.findViewById(id).performClick();
		run(100);
	}

	private static void swipe(Activity a, float fromX, float toX) {
		run(1000);
		View root = a.findViewById(R.id.vocabulary_ll_root);
		long t = SystemClock.uptimeMillis();
		// Down, a midpoint move and up at a fixed y within 100 ms; only x changes, and a falling x
		// means a leftward swipe.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 440, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 440, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 440, 0));
		run(100);
	}

	private static void run(long millis) {
		// The looper is paused, so posted and delayed work runs only when its clock is moved on
		// here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String entity(Activity v) {
		return text(v, R.id.tvEntityText) + "|" + text(v, R.id.tvEntityDetailText);
	}

	/** Notes the unit sounds the app loads from now on. */
	private static void listen() {
		// Stops earlier playback first, so a sound that is still playing adds nothing after the
		// record is cleared.
		AudioPlayer.stopPlayback();
		sounds.clear();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// The provider runs each time a player loads a source. It records the file AudioPlayer
			// holds at that moment and reports a 500 ms sound with no preparation delay.
			sounds.add(ReflectionHelpers.getStaticField(AudioPlayer.class, "currentAudioFile"));
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
	}

	/** Sounds loaded since the last call. */
	private static String played() {
		String s = "";
		// Strips the unit prefix and extension, so 20_a1_01_1_p.mp3 becomes 1_p and
		// 20_a1_01_dialog.mp3 becomes dialog.
		for (String sound : sounds) s += sound.replaceAll("20_a1_01_|\\.mp3", "") + " ";
		sounds.clear();
		return s;
	}

	private static String done(View row, int id) {
		// A row marker counts as done when its image resource name contains "green".
		return image(row, id).contains("green") ? "+" : "-";
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String done(Activity a, int id) {
		// Buttons show their state by background, so the resource id the drawable was created from
		// is turned back into its entry name.
		int res = shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
		return a.getResources().getResourceEntryName(res).contains("green") ? "+" : "-";
	}

	private static String trees(Activity a) {
		String s = "";
		for (int id : new int[] {R.id.unit_overview_img_tree1, R.id.unit_overview_img_tree2, R.id.unit_overview_img_tree3, R.id.unit_overview_img_tree4}) {
			// Reads the alpha of the four tree images in order, with a space after each.
			s += ((ImageView) a.findViewById(id)).getImageAlpha() + " ";
		}
		return s;
	}
}
