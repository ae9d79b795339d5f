/*
 * Checks the course rules against the shipped course data without opening any screen: which action
 * a tap on a unit leads to, the free-unit limit and product ids, progress bookkeeping, text
 * ellipsizing and the parsed course XML. Each test starts from the state AppTest prepares. Inside
 * a test the order of calls matters, because activated courses, download states and files created
 * on disk build on one another.
 */
package com.pelbeza.android;

import static com.pelbeza.android.billing.DownloadState.*;
import static com.pelbeza.android.course.CourseManager.*;
import static com.pelbeza.android.course.UnitAction.*;
import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextPaint;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.*;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.data.parser.CourseParser;
import com.pelbeza.android.data.parser.UnitContentParser;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.PelbezaUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

public class RulesTest extends AppTest {

	/**
	 * The action is chosen in layers. An index past the free limit on an unbought course leads to
	 * purchase. A free index leads to download until the state is DOWNLOADED and the zip exists,
	 * then to unzip until the state is UNZIPPED and the unit's directory exists, and only then to
	 * the overview.
	 */
	@Test
	public void unitActionFollowsFreeLimitPurchaseAndDownloadState() throws Exception {
		CourseManager cm = getInstance();
		Unit paid = ExerciseSession.getCourseById("A1").findUnit("20_a1_06");
		assertEquals(SHOW_PURCHASE_SCREEN, cm.getUnitAction(paid, 5));
		assertEquals(DOWNLOAD_COURSE_CONTENT, cm.getUnitAction(paid, 4));
		// Setting the state alone is not enough; the next step also looks for the zip on disk.
		setCourseDownloadState("A1", DOWNLOADED);
		assertEquals(DOWNLOAD_COURSE_CONTENT, cm.getUnitAction(paid, 4)); // no zip on disk
		File zip = new File(CourseFiles.getCourseZipPath("A1"));
		zip.getParentFile().mkdirs();
		zip.createNewFile();
		assertEquals(UNZIP_COURSE_CONTENT, cm.getUnitAction(paid, 4));
		setCourseDownloadState("A1", UNZIPPED);
		assertEquals(UNZIP_COURSE_CONTENT, cm.getUnitAction(paid, 4)); // no unit files
		// An empty directory at the unit's path is enough for its content to count as present.
		new File(CourseFiles.getUnitFilePath(paid, "")).mkdirs();
		assertEquals(SHOW_UNIT_OVERVIEW, cm.getUnitAction(paid, 4));
		assertEquals(SHOW_PURCHASE_SCREEN, cm.getUnitAction(paid, 5));
		// Activation lifts the free limit, so index 5 now follows the same path as index 4.
		cm.activateCourseByProduct(toProductId("A1"));
		assertEquals(SHOW_UNIT_OVERVIEW, cm.getUnitAction(paid, 5));

		setCourseDownloadState("A1", NOT_DOWNLOADED);
		// With the course back to not downloaded and only 1000 available blocks reported for
		// external storage, the download step gives way to the disk-space warning.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
		assertEquals(INSUFFICIENT_DISK_SPACE, cm.getUnitAction(paid, 5));
		// Under the same conditions the course's first unit at index 0 still opens its overview.
		assertEquals(SHOW_UNIT_OVERVIEW, cm.getUnitAction(paid.course.unitList.get(0), 0));
	}

	/**
	 * Indices 0 to 4 are free on an unbought level and index 5 is not. Only a product id of the
	 * expected prefix and a known level maps back to a level; anything else yields null.
	 */
	@Test
	public void freeLimitAndProductIds() {
		assertTrue(getInstance().isUnitAccessible("B1", 4));
		assertFalse(getInstance().isUnitAccessible("B1", 5));
		assertEquals("com.pelbeza.app.b1fr", toProductId("B1"));
		assertEquals("B1", getLevelFromProductId(toProductId("B1")));
		assertNull(getLevelFromProductId("com.pelbeza.app.c1fr"));
		assertNull(getLevelFromProductId("com.pelbeza.app.b"));
		assertNull(getLevelFromProductId("org.other.app.b1fr"));
		// The lookup ignores case; levels count from A1 at 0, so b2 is 3, and null gives -1.
		assertEquals(3, indexOfLevel("b2"));
		assertEquals(-1, indexOfLevel(null));
		// Activation applies to the bought level only; A1 keeps its free limit.
		getInstance().activateCourseByProduct(toProductId("B1"));
		assertTrue(getInstance().isUnitAccessible("B1", 5));
		assertFalse(getInstance().isUnitAccessible("A1", 5));
	}

	@Test
	public void progressFindsUnitsUnlocksCoursesAndMarksOnce() {
		ProgressManager pm = ProgressManager.getInstance();
		Course a1 = ExerciseSession.getCourseById("A1");
		// Marking returns true only the first time the same exercise is marked.
		assertTrue(pm.markExerciseCompleted("20_a1_01", UnitSubType.Vocabulary));
		assertFalse(pm.markExerciseCompleted("20_a1_01", UnitSubType.Vocabulary));
		assertEquals("20_a1_01", pm.getLastCompletedUnit());
		// While a unit is unfinished, the available unit is that unit itself; an unknown uid gives
		// null.
		assertEquals("20_a1_01", pm.findAvailableUnit(a1, "20_a1_01").uid);
		assertNull(pm.findAvailableUnit(a1, "none"));
		assertFalse(pm.unlockCourse("A1"));
		MenuTest.complete("20_a1_01");
		// Once all of the unit's exercises are complete, the next unit in the list becomes the
		// available one.
		assertEquals("20_a1_02", pm.findAvailableUnit(a1, "20_a1_01").uid);

		for (Unit unit : a1.unitList.subList(1, 5)) MenuTest.complete(unit.uid);
		assertNull(pm.findAvailableUnit(a1, "20_a1_05")); // the sixth unit needs the course
		// Unlocking succeeds only after the first five units are complete; A2 has no such
		// progress.
		assertTrue(pm.unlockCourse("A1"));
		assertFalse(pm.unlockCourse("A2"));
		// None of the completions above added berries.
		assertEquals(0, pm.getBerries());
		getInstance().activateCourseByProduct(toProductId("A1"));
		assertEquals("20_a1_06", pm.findAvailableUnit(a1, "20_a1_05").uid);
	}

	@Test
	public void ellipsizeShortensTextToWidth() {
		TextPaint paint = new TextPaint();
		// The width is exactly that of the expected result, so the text is cut at the last length
		// that fits with the dots appended.
		assertEquals("Greetings...", PelbezaUtils.ellipsize(paint, "Greetings and farewells", paint.measureText("Greetings...")));
		assertEquals("...", PelbezaUtils.ellipsize(paint, "Greetings", 1)); // narrower than the dots
	}

	@Test
	public void parsersReadShippedCourses() throws Exception {
		String courses = "";
		// Concatenating id and unit count gives one string, so the order of courses is checked
		// together with their sizes.
		for (Course course : ExerciseSession.getCourses()) courses += course.cid + " " + course.unitList.size() + ";";
		assertEquals("A1 6;A2 1;B1 1;B2 1;", courses);

		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		Course a1 = CourseParser.parseCourse(assets.open("Courses/fr/A1/course_learn.xml"), "enc");
		String units = a1.cid + " " + a1.title;
		for (Unit unit : a1.unitList) units += ";" + unit.uid + (unit.free ? " free" : "") + (unit.isGrammarUnit ? " grammar" : "");
		// The first five units are free and the third is the grammar unit; the sixth is the paid
		// one the other tests use.
		assertEquals("A1 A1 Beginner;20_a1_01 free;20_a1_02 free;10_a1_03 free grammar;20_a1_04 free;20_a1_05 free;20_a1_06", units);

		Unit unit = a1.findUnit("20_a1_01");
		UnitContentParser.parseUnitContent(assets.open("Courses/fr/A1/20_a1_01_fr/data_learn.xml"), "fr", unit);
		Dialog dialog = unit.dialog;
		assertEquals("Bonjour !|Hello!|20_a1_01_dialog.mp3", dialog.title + "|" + dialog.titleNative + "|" + dialog.audio);
		assertEquals(3, unit.questions.length);
		Question q = unit.questions[2];
		// The answers list starts with the one that UnitScreensTest treats as right for this
		// question.
		assertEquals("Que dit Tom à la fin ?|Au revoir !|Bonjour !|Bonne nuit !", q.question + "|" + String.join("|", q.answers));
		assertEquals(10, unit.entities.size());
		Entity e = unit.entities.get(0);
		assertEquals("20_a1_01_1.png|Bonjour madame, comment allez-vous ?|Hello madam, how are you?|Bonjour madame|Hello madam|"
				+ "20_a1_01_1_p.mp3|20_a1_01_1_k.mp3", e.image + "|" + e.phrase + "|" + e.phraseNative + "|" + e.keyphrase + "|"
				+ e.keyphraseNative + "|" + e.phraseAudio + "|" + e.keyphraseAudio);
	}
}
