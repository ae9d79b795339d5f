/*
 * Drives the course purchase flow through the course catalog screen: tapping the sixth row
 * (position 5) asks the billing double, activates course A1, downloads and unzips its content and
 * then opens the unit overview. The tests set up MarketBillingService beforehand and then read
 * back the state kept by CourseManager, PurchaseManager and the catalog's preferences. Background
 * work is given time through step, which advances the main looper clock and also sleeps so work
 * off the main thread can run; awaitDialog polls with it until an alert appears. The last test
 * checks how getUnitAction picks an action from purchase state and files on disk, and that fresh
 * managers read those records back.
 */
package com.pelbeza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.MarketBillingService;
import com.flurry.android.FlurryAgent;
import com.pelbeza.android.activity.CourseCatalogActivity;
import com.pelbeza.android.activity.UnitOverviewActivity;
import com.pelbeza.android.billing.DownloadState;
import com.pelbeza.android.billing.PurchaseManager;
import com.pelbeza.android.billing.PurchaseState;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.CourseFiles;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.pelbeza.android.billing.DownloadState.*;
import static com.pelbeza.android.course.UnitAction.*;

public class PurchaseTest extends AppTest {

	/**
	 * Product id the billing double is told to allow or request; the activation checks show that
	 * the app maps it to course A1.
	 */
	static final String PRODUCT = "com.pelbeza.app.a1fr";

	@Test
	public void lockedUnitAsksStoreWhichAnswersUnpaid() throws Exception {
		// First round: with billing unsupported, the tap only shows an alert, and its negative
		// button opens the help page through a view intent.
		MarketBillingService.setBillingSupported(false);
		CourseCatalogActivity catalog = catalog();
		// The two asserts on restored show that the db_initialized flag is set only when billing
		// is supported at launch.
		assertFalse(restored(catalog));
		tap(catalog, 5);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(catalog.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent help = shadowOf(catalog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.learning-site.example/en/help?region=us", help.getDataString());

		// Second round: billing works but the product was never allowed, so the purchase request
		// ends without activating the course.
		MarketBillingService.setBillingSupported(true);
		catalog = catalog();
		assertTrue(restored(catalog));
		tap(catalog, 5);
		// Flurry events pile up over both rounds, so 2 means one PRODUCT_PURCHASE per tap, the
		// unsupported one included.
		assertEquals(2, FlurryAgent.getEvents().stream().filter("PRODUCT_PURCHASE"::equals).count());
		assertEquals(PRODUCT, FlurryAgent.getLastParameters().get("productId"));
		assertFalse(CourseManager.getInstance().isCourseActivated2("A1"));
		assertNull(PurchaseManager.getInstance().getPurchase(PRODUCT));
		assertEquals(R.drawable.shared_crown_grey, crown(catalog));
		assertNull(shadowOf(catalog).getNextStartedActivity());
		// The latest dialog is still the one from the first round, so this tap showed no dialog at
		// all.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void boughtCourseIsDownloadedUnzippedAndOpened() throws Exception {
		// allowPurchase lets the request succeed at once, so the course is active right after the
		// tap and a progress dialog tracks the download.
		MarketBillingService.allowPurchase(PRODUCT);
		CourseCatalogActivity catalog = catalog();
		tap(catalog, 5);
		assertTrue(CourseManager.getInstance().isCourseActivated2("A1"));
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());

		// Each distinct state is noted once, in order, so the list shows the download passed
		// through every stage: NOT_DOWNLOADED, then DOWNLOADED, then UNZIPPED.
		List<DownloadState> states = new ArrayList<>();
		AlertDialog thanks = (AlertDialog) awaitDialog(states);
		assertEquals(List.of(NOT_DOWNLOADED, DOWNLOADED, UNZIPPED), states);
		assertEquals(100, progress.getProgress());
		// The message must end with the size in MB with one decimal and either separator, e.g. "
		// (12.3 MB)" or " (12,3 MB)".
		assertTrue(shadowOf(progress).getMessage().toString()
				.matches(catalog.getString(R.string.Downloadinfo) + " \\(\\d+[.,]\\d MB\\)"));
		assertEquals(catalog.getString(R.string.EnjoyCourse), shadowOf(thanks).getTitle().toString());
		assertEquals(R.drawable.shared_crown_gold, crown(catalog));
		// Nothing opens until the thanks dialog is confirmed.
		assertNull(shadowOf(catalog).getNextStartedActivity());

		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		UnitOverviewActivity overview = next(catalog, UnitOverviewActivity.class);
		assertEquals("Around town", text(overview, R.id.header_txt_pagename));
		// Unit content read from the unzipped folder: the learn data file exists, and the loaded
		// unit has a dialog and ten entities.
		Unit unit = unit6();
		assertTrue(new File(CourseFiles.getUnitFilePath(unit, "data_learn.xml")).isFile());
		assertNotNull(unit.dialog);
		assertEquals(10, unit.entities.size());
	}

	@Test
	public void purchaseRestoredOnFirstOpenIsFetchedAndOpensNoUnit() throws Exception {
		// The purchase is requested before the catalog exists, so it reaches the app as a restored
		// purchase at first launch and its download runs without any tap.
		MarketBillingService.allowPurchase(PRODUCT);
		MarketBillingService.requestPurchase(PRODUCT);
		CourseCatalogActivity catalog = catalog();
		AlertDialog thanks = (AlertDialog) awaitDialog(new ArrayList<>());
		assertTrue(restored(catalog));
		thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the thanks dialog opens nothing here, since no unit was tapped; the course
		// stays unzipped and the crown is gold.
		idle();
		assertEquals(UNZIPPED, CourseManager.getCourseDownloadState("A1"));
		assertEquals(R.drawable.shared_crown_gold, crown(catalog));
		assertNull(shadowOf(catalog).getNextStartedActivity());
	}

	@Test
	public void failedDownloadShowsErrorAndFailedUnzipDownloadsAgain() throws Exception {
		// The course is activated without going through the billing double, so the tap goes
		// straight to downloading.
		CourseManager.getInstance().activateCourseByProduct(PRODUCT);
		File zip = new File(CourseFiles.getCourseZipPath("A1"));
		// The zip can't be written where it belongs.
		assertTrue(zip.mkdirs());
		CourseCatalogActivity catalog = catalog();
		tap(catalog, 5);
		Dialog error = awaitDialog(new ArrayList<>());
		// The error dialog shows the download error, and the state is NOT_DOWNLOADED, so a later
		// tap starts the download again.
		assertEquals(catalog.getString(R.string.PU_DownloadError), shadowOf((AlertDialog) error).getMessage().toString());
		assertEquals(NOT_DOWNLOADED, CourseManager.getCourseDownloadState("A1"));
		error.dismiss();

		// A broken zip on disk: its unzip fails, the course is downloaded again and opens at once.
		assertTrue(zip.delete());
		try (FileWriter out = new FileWriter(zip)) {
			out.write("not a zip");
		}
		// With the state DOWNLOADED and a file at the zip path, the tap goes to unzipping rather
		// than downloading, as getUnitAction confirms in the last test.
		CourseManager.setCourseDownloadState("A1", DOWNLOADED);
		tap(catalog, 5);
		// Polls for up to 300 steps, about 30 s of looper time, for the overview intent that ends
		// the new download.
		Intent open = null;
		for (int i = 0; i < 300 && open == null; i++) {
			step();
			open = shadowOf(catalog).getNextStartedActivity();
		}
		assertEquals(UnitOverviewActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric only records started activities, so the overview is launched by hand from
		// the captured intent.
		launch(UnitOverviewActivity.class, open);
		assertEquals(UNZIPPED, CourseManager.getCourseDownloadState("A1"));
		assertEquals(10, unit6().entities.size());
		// Twenty more steps, two seconds of looper time, give any pending work a chance to start
		// the overview a second time.
		for (int i = 0; i < 20; i++) {
			step();
		}
		assertNull("opened twice", shadowOf(catalog).getNextStartedActivity());
	}

	@Test
	public void unitActionFollowsDownloadStateAndRecordsSurviveRestart() throws Exception {
		CourseManager manager = CourseManager.getInstance();
		Unit unit = unit6();
		// Unit 20_a1_05 with 4 shows its overview without any purchase, while unit 6 asks for the
		// purchase with 5 but goes to downloading with 4.
		assertEquals(SHOW_UNIT_OVERVIEW, manager.getUnitAction(ExerciseSession.getCourseById("A1").findUnit("20_a1_05"), 4));
		assertEquals(SHOW_PURCHASE_SCREEN, manager.getUnitAction(unit, 5));
		assertEquals(DOWNLOAD_COURSE_CONTENT, manager.getUnitAction(unit, 4));
		// Registers external storage with few free blocks, so the space check fails; the next call
		// restores ample space for the rest of the test.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
		assertEquals(INSUFFICIENT_DISK_SPACE, manager.getUnitAction(unit, 4));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);

		// Once the course is purchased and activated, the action follows the files on disk and not
		// the stored state: DOWNLOADED without a zip still downloads, and UNZIPPED without the
		// unit folder still unzips.
		PurchaseManager.getInstance().setPurchaseState(PRODUCT, PurchaseState.PURCHASED);
		manager.activateCourseByProduct(PRODUCT);
		assertEquals(DOWNLOAD_COURSE_CONTENT, manager.getUnitAction(unit, 5));
		CourseManager.setCourseDownloadState("A1", DOWNLOADED);
		assertEquals(DOWNLOAD_COURSE_CONTENT, manager.getUnitAction(unit, 5));
		File zip = new File(CourseFiles.getCourseZipPath("A1"));
		zip.getParentFile().mkdirs();
		assertTrue(zip.createNewFile());
		assertEquals(UNZIP_COURSE_CONTENT, manager.getUnitAction(unit, 5));
		CourseManager.setCourseDownloadState("A1", UNZIPPED);
		assertEquals(UNZIP_COURSE_CONTENT, manager.getUnitAction(unit, 5));
		File folder = new File(CourseFiles.getUnitFilePath(unit, ""));
		assertTrue(folder.mkdirs());
		assertEquals(SHOW_UNIT_OVERVIEW, manager.getUnitAction(unit, 5));
		// With the folder and the zip both removed, the state still says UNZIPPED, yet the action
		// goes back to downloading.
		assertTrue(folder.delete() && zip.delete());
		assertEquals(DOWNLOAD_COURSE_CONTENT, manager.getUnitAction(unit, 5));

		// A restart: fresh managers read what was stored.
		clear(PurchaseManager.class, "instance");
		clear(CourseManager.class, "instance");
		CourseManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		assertTrue(CourseManager.getInstance().isCourseActivated2("A1"));
		assertEquals(UNZIPPED, CourseManager.getCourseDownloadState("A1"));
	}

	/**
	 * Opens the catalog for course A1 and runs pending main-looper work so the list and any
	 * start-up dialogs are in place.
	 */
	private static CourseCatalogActivity catalog() {
		CourseCatalogActivity catalog = launch(CourseCatalogActivity.class, new Intent().putExtra("cid", "A1"));
		idle();
		return catalog;
	}

	/**
	 * Reads db_initialized from the catalog's own private preferences; it counts as false when it
	 * was never written.
	 */
	private static boolean restored(Activity catalog) {
		return catalog.getPreferences(Activity.MODE_PRIVATE).getBoolean("db_initialized", false);
	}

	/**
	 * Clicks a catalog row through the shadow list and lets the looper work it causes run.
	 */
	private static void tap(CourseCatalogActivity catalog, int position) {
		shadowOf((ListView) catalog.findViewById(R.id.course_catalog_list)).performItemClick(position);
		idle();
	}

	/**
	 * Builds row 5 afresh from the adapter with no view to reuse, so the crown reflects the
	 * current state, and returns the resource id its drawable came from.
	 */
	private static int crown(CourseCatalogActivity catalog) {
		ListView list = catalog.findViewById(R.id.course_catalog_list);
		ImageView crown = list.getAdapter().getView(5, null, list).findViewById(R.id.course_catalog_img_crown);
		return shadowOf(crown.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Unit 20_a1_06, the unit whose overview the tap on row 5 opens in these tests.
	 */
	private static Unit unit6() {
		return ExerciseSession.getCourseById("A1").findUnit("20_a1_06");
	}

	/** Lets time pass until an alert other than the progress dialog shows, noting each download state. */
	private static Dialog awaitDialog(List<DownloadState> states) throws InterruptedException {
		// Gives up after 300 polls, about 30 s of looper time.
		for (int i = 0; i < 300; i++) {
			DownloadState state = CourseManager.getCourseDownloadState("A1");
			// A state is added only when it differs from the last one, so reading NOT_DOWNLOADED,
			// NOT_DOWNLOADED, DOWNLOADED notes NOT_DOWNLOADED, DOWNLOADED.
			if (states.isEmpty() || states.get(states.size() - 1) != state) {
				states.add(state);
			}
			Dialog dialog = ShadowDialog.getLatestDialog();
			// ProgressDialog extends AlertDialog, so it has to be ruled out, and a dialog that was
			// already dismissed does not count.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			step();
		}
		throw new AssertionError("no dialog");
	}

	private static void step() throws InterruptedException {
		// Advances the main looper clock by 100 ms, running messages due by then, then sleeps 30
		// ms of real time so work on other threads can move ahead before the next poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(30);
	}
}
