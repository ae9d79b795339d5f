/*
 * Checks the client's licence and sync rules: which units a voucher's feature opens and when it
 * expires, when premium and voucher tags hold for a device, when a server progress answer counts
 * as premium data, and how progress files are named per user. The tests go through the
 * ProgressManager and CourseManager singletons, so they act on the app's shared state.
 * renameToUserFile's files are checked in the progress folder under the Robolectric application's
 * files directory. NOW is in seconds, the unit the expiry and premium-end values are compared in.
 */
package com.pelbeza.android.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelbeza.android.AppTest;
import com.pelbeza.android.data.sync.Progress;
import com.pelbeza.android.data.sync.ProgressResponse;
import com.pelbeza.android.data.sync.Voucher;
import com.pelbeza.android.data.sync.VoucherResponse;
import com.pelbeza.android.util.PelbezaUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class SyncRulesTest extends AppTest {

	static final long NOW = System.currentTimeMillis() / 1000;

	@Test
	public void voucherFeaturesAndExpiry() {
		Voucher voucher = new Voucher();
		// Each "partialN" opens N/4 units (8 gives 2, 20 gives 5), "full" opens 35, and "gold" and
		// null open none; the match ignores case, as "PARTIAL12" still gives 3.
		String[] features = { "partial8", "PARTIAL12", "partial16", "partial20", "full", "gold", null };
		int[] units = { 2, 3, 4, 5, 35, 0, 0 };
		for (int i = 0; i < units.length; i++) {
			voucher.setFeature(features[i]);
			assertEquals(features[i], units[i], voucher.getNumberOfUnlockedUnits());
		}
		voucher.setUnlockTo(NOW - 60);
		assertFalse(voucher.isNotExpired());
		voucher.setUnlockTo(NOW + 60);
		assertTrue(voucher.isNotExpired());
		// A voucher with no end time counts as expired, like one that ended a minute ago.
		voucher.setUnlockTo(null);
		assertFalse(voucher.isNotExpired());

		// a kept voucher that has expired opens no more units
		VoucherResponse expired = new VoucherResponse();
		expired.setStatus("valid");
		expired.setFeature("full");
		expired.setUnlockTo(NOW - 60);
		ProgressManager.getInstance().updateVoucher(expired);
		assertTrue(ProgressManager.getInstance().getVoucher() != null);
		assertFalse(CourseManager.getInstance().isUnitAccessible("A1", 5));
	}

	@Test
	public void premiumAndVoucherTags() {
		Progress progress = new Progress();
		progress.setEmail("marie@example.com");
		// A premium flag alone is not enough: premium needs an end later than now and a tag that
		// matches the device, so it fails for dev2, after the tag is cleared and once the end has
		// passed.
		progress.setPremium(1, "dev1");
		assertFalse(progress.isPremium("dev1"));
		progress.updatePremiumEnd(NOW + 3600, "dev1");
		assertTrue(progress.isPremium("dev1"));
		assertFalse(progress.isPremium("dev2"));
		progress.setTagPremium(null);
		assertFalse(progress.isPremium("dev1"));
		progress.updatePremiumEnd(NOW - 60, "dev1");
		assertFalse(progress.isPremium("dev1"));

		Voucher voucher = new Voucher();
		voucher.setFeature("partial8");
		voucher.setUnlockTo(NOW + 60);
		progress.setVoucher(voucher);
		// Voucher tags bind a voucher to one device: no tag fails, dev1's tag fails for dev2, and
		// changing the feature afterwards breaks the tag, so the feature is part of what it
		// covers.
		assertFalse(progress.verifyVoucherTag("dev1"));
		progress.setTagVoucher(progress.computeVoucherTag("dev1"));
		assertTrue(progress.verifyVoucherTag("dev1"));
		assertFalse(progress.verifyVoucherTag("dev2"));
		voucher.setFeature("full");
		assertFalse(progress.verifyVoucherTag("dev1"));
	}

	@Test
	public void responsePremiumDataNeedsEndAndServerTag() {
		ProgressResponse response = new ProgressResponse();
		response.setPremium(1);
		// The tag is the MD5 of premium, end and salt joined, built here for NOW+60, so premium
		// data is accepted only once premium_end is set to exactly that value, and NOW+61 fails.
		response.setTag(PelbezaUtils.md5("1" + (NOW + 60) + CourseManager.getInstance().getHashSalt()));
		assertFalse(response.hasPremiumData());
		response.setPremiumEnd(NOW + 61);
		assertFalse(response.hasPremiumData());
		response.setPremiumEnd(NOW + 60);
		assertTrue(response.hasPremiumData());
	}

	@Test
	public void renameToUserFile() throws Exception {
		ProgressManager pm = ProgressManager.getInstance();
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "progress");
		pm.addBerries(7);
		// After berries have been added, the active user's file carries the OK_ prefix.
		pm.renameToUserFile("marie@example.com");
		assertFiles(dir, "OK_marie@example.com.xml");

		// another user's plain file is promoted, the active user's file loses its prefix
		Files.write(new File(dir, "paul@example.com.xml").toPath(), "<progress><berries>3</berries></progress>".getBytes());
		pm.renameToUserFile("paul@example.com");
		assertFiles(dir, "OK_paul@example.com.xml", "marie@example.com.xml");
		// Reloading reads the promoted file, so the berries are the 3 written for paul, not
		// marie's 7.
		pm.loadProgress();
		assertEquals(3, pm.getBerries());

		// A user without a file gets a new one, which loads as 0 berries.
		pm.renameToUserFile("new@example.com");
		assertFiles(dir, "OK_new@example.com.xml", "marie@example.com.xml", "paul@example.com.xml");
		pm.loadProgress();
		assertEquals(0, pm.getBerries());
		pm.renameToUserFile("new@example.com");
		// Renaming to the active user again, or to a name with a path part, leaves the folder
		// unchanged.
		pm.renameToUserFile("../new@example.com");
		assertFiles(dir, "OK_new@example.com.xml", "marie@example.com.xml", "paul@example.com.xml");
	}

	/**
	 * Sorting both sides makes the check ignore listing order, while any extra or missing file
	 * still fails it.
	 */
	private static void assertFiles(File dir, String... names) {
		String[] files = dir.list();
		Arrays.sort(files);
		Arrays.sort(names);
		assertArrayEquals(names, files);
	}
}
