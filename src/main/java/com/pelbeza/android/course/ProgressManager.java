/*
 * A singleton that owns the learner's Progress record and keeps it as XML in a "progress" folder
 * under the app's files directory. load must run first, because it stores the Context that every
 * path is built from, and then reads the active file, falling back to a blank Progress when
 * nothing parses. Most accessors delegate to the in-memory Progress; only addBerries and
 * updateVoucher save to disk. syncProgress serializes the record and hands the server reply to
 * ProgressSyncCallback, which renames and reloads files through renameToUserFile and loadProgress.
 * The per-unit completion flags decide which units and courses are available.
 */
package com.pelbeza.android.course;

import android.content.Context;

import com.pelbeza.android.net.AnalyticsClient;
import com.pelbeza.android.net.ResponseCallback;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Mistake;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.data.sync.LearningUnit;
import com.pelbeza.android.data.sync.Progress;
import com.pelbeza.android.data.sync.ProgressRequest;
import com.pelbeza.android.data.sync.Voucher;
import com.pelbeza.android.data.sync.VoucherResponse;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.FileUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public final class ProgressManager {
	private static ProgressManager instance;
	private Context context;
	public static String progressDirName = "progress";
	/**
	 * Ids of courses already found fully unlocked; unlockCourse only ever adds to this list, so it
	 * acts as a cache for the singleton's lifetime.
	 */
	private List<String> courseIds = new Vector<>();
	/**
	 * Package-private so that ProgressSyncCallback can write into it after a sync. It is null
	 * until load or loadProgress runs, and getMistakes, isLoggedIn and others assume it is set.
	 */
	Progress progress;

	private ProgressManager() {
	}

	public static ProgressManager getInstance() {
		if (ProgressManager.instance == null) {
			ProgressManager.instance = new ProgressManager();
		}
		return ProgressManager.instance;
	}

	public final void addMistake(final Entity entity) {
		// Files the mistake under the id of the course that the entity's unit belongs to.
		this.progress.addMistake(entity.unit.course.cid, entity);
	}

	public final void removeMistake(final Entity entity) {
		this.progress.removeMistake(entity);
	}

	public final List<Mistake> getMistakes() {
		return this.progress.getMistakes();
	}

	public final int getMistakeCount() {
		return this.progress.getMistakes().size();
	}

	public final int getBerries() {
		if (this.progress != null) {
			return this.progress.getBerries();
		}
		return 0;
	}

	public final void addBerries(final int amount) {
		if (this.progress != null) {
			// Adds to the current total, passes the device id along, then saves at once; for
			// example, 10 berries plus 5 stores 15. Before progress is loaded, the call does
			// nothing.
			this.progress.setBerries(
					amount + this.progress.getBerries(),
					CourseManager.getInstance().getDeviceId2());
			this.saveProgress();
		}
	}

	public final String getLastCompletedUnit() {
		if (this.progress != null) {
			return this.progress.getLastCompletedUnit();
		}
		return null;
	}

	public final void setEmail(String email) {
		if (this.progress != null) {
			this.progress.setEmail(email);
		}
	}

	public final String getEmail() {
		if (this.progress != null) {
			return this.progress.getEmail();
		}
		return null;
	}

	public final void setPassword(String password) {
		if (this.progress != null) {
			if (password != null) {
				this.progress.setPassword(password);
			} else {
				this.progress.setPassword(null);
			}
		}
	}

	public final String getPassword() {
		if (this.progress != null) {
			return this.progress.getPassword();
		}
		return null;
	}

	public final void clearUserName() {
		if (this.progress != null) {
			this.progress.setUserName(null);
		}
	}

	public final String getUserName() {
		if (this.progress != null) {
			return this.progress.getUserName();
		}
		return null;
	}

	public final long getSyncTimestamp() {
		if (this.progress != null) {
			return this.progress.getSyncTimestamp();
		}
		return 0L;
	}

	public final void syncProgress(final String email, final String credentials,
			final ResponseCallback responseCallback) {
		try {
			this.progress.setEmail(email);
			this.progress.setBerries(this.getBerries());
			final ProgressRequest progressRequest = new ProgressRequest(
					this.progress, credentials);
			final String xml = PelbezaUtils.toXml(progressRequest);
			// A null serialization is reported as missing credentials with status 1, and nothing
			// is sent.
			if (xml == null) {
				responseCallback.onError(1, null, "No login credentials provided.");
				return;
			}
			// The reply is handled asynchronously by ProgressSyncCallback, which overwrites local
			// progress with the server's values.
			new AnalyticsClient().sendXml(xml, new ProgressSyncCallback(this, email,
					responseCallback));
		} catch (Exception ex) {
			// Any exception while building or sending the request reaches the caller as status 1,
			// with the exception message appended.
			responseCallback.onError(1, ex, new StringBuilder("Exception in xml serialization: ")
					.append(ex.getMessage()).toString());
		}
	}

	public final void load(final Context context, final boolean createFresh) {
		this.context = context;
		// Writes a blank Progress to the default file. That file now exists, so loadProgress picks
		// it over any OK_ file.
		if (createFresh) {
			this.createFreshProgressFileWithName(LaunchPreferences.preferencesName
					+ ".xml");
		}
		this.loadProgress();
	}

	public final void loadProgress() {
		final String activeUserFilePath = this.getActiveUserFilePath();
		this.progress = PelbezaUtils.loadXmlFromFile(Progress.class,
				activeUserFilePath);
		// A missing or unparsable file gives a blank in-memory Progress, which is not written
		// until a save.
		if (this.progress == null) {
			CourseManager.getInstance();
			this.progress = new Progress();
		} else if (this.isPremium()) {
			CourseManager.getInstance().activateAllCourses();
		}
	}

	public final void saveProgress() {
		final String activeUserFilePath = this.getActiveUserFilePath();
		PelbezaUtils.saveXml(this.progress, activeUserFilePath);
	}

	private String getProgressDir() {
		return this.context.getFilesDir().getAbsolutePath() + File.separator
				+ ProgressManager.progressDirName;
	}

	public final boolean progressFileExists(final String name) {
		return new File(this.getProgressDir() + File.separator + name + ".xml")
				.exists();
	}

	public final String getActiveUserFilePath() {
		final String dir = this.getProgressDir() + File.separator;
		String fileName = LaunchPreferences.preferencesName + ".xml";
		// The default file wins if it exists. Otherwise the first OK_ file in the order File.list
		// returns is used. If neither exists, the default path is returned even though the file is
		// absent.
		if (!this.progressFileExists(LaunchPreferences.preferencesName)) {
			final String[] list;
			if ((list = new File(dir).list(new ProgressFileFilter(this))) != null
					&& list.length > 0) {
				fileName = list[0];
			}
		}
		return dir + fileName;
	}

	// The logged-in user's progress file is named "OK_<email>.xml"; any other
	// active "OK_" file loses its prefix and an existing plain file for this
	// user is promoted instead.
	public final void renameToUserFile(final String email) {
		final String activeUserFilePath;
		String currentName;
		if (!(currentName = FileUtils.getFileName(activeUserFilePath = this
				.getActiveUserFilePath())).equals(String.format("OK_%s.xml", email))) {
			final String parentPath = FileUtils.getParentPath(activeUserFilePath);
			// Both candidate names come from the email; if either resolves outside the progress
			// directory (for example because of separators or ".." in the email), nothing is
			// renamed.
			if (!isInsideDir(parentPath, parentPath + File.separator
					+ String.format("OK_%s.xml", email))
					|| !isInsideDir(parentPath, parentPath + File.separator
							+ String.format("%s.xml", email))) {
				return;
			}
			// The default file becomes the user's OK_ file directly, with no further renames.
			if (currentName.startsWith(LaunchPreferences.preferencesName + ".xml")) {
				FileUtils.renameFile(
						activeUserFilePath,
						FileUtils.getParentPath(activeUserFilePath)
								+ File.separator
								+ String.format("OK_%s.xml", email));
				return;
			}
			FileUtils.renameFile(activeUserFilePath,
					FileUtils.getParentPath(activeUserFilePath)
							+ File.separator + currentName.substring(3));
			final String plainName = String.format("%s.xml", email);
			final String plainPath = FileUtils.getParentPath(activeUserFilePath)
					+ File.separator + plainName;
			// A plain file kept from an earlier login becomes the active OK_ file. Otherwise a
			// blank one is created, which also replaces the in-memory progress.
			if (new File(plainPath).exists()) {
				FileUtils.renameFile(plainPath,
						FileUtils.getParentPath(activeUserFilePath)
								+ File.separator
								+ String.format("OK_%s.xml", email));
				return;
			}
			this.createFreshProgressFileWithName(String.format("OK_%s.xml", email));
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. The trailing
	 * separator stops a sibling such as "progress2" from matching "progress". A canonicalization
	 * failure counts as outside.
	 */
	private static boolean isInsideDir(final String dir, final String path) {
		try {
			final String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Also replaces the in-memory progress, so any unsaved state is lost.
	 */
	private void createFreshProgressFileWithName(final String fileName) {
		CourseManager.getInstance();
		this.progress = new Progress();
		final String path = this.getProgressDir() + File.separator + fileName;
		PelbezaUtils.saveXml(this.progress, path);
	}

	public final boolean markExerciseCompleted(final String unitId,
			final UnitSubType unitSubType) {
		// Loading lazily still needs load to have stored a context first.
		if (this.progress == null) {
			this.loadProgress();
		}
		LearningUnit learningUnit;
		if ((learningUnit = this.progress.findLearningUnit(unitId)) == null) {
			learningUnit = new LearningUnit(unitId);
			this.progress.getLus().add(learningUnit);
		}
		final HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("unitId", unitId);
		switch (unitSubType) {
		case Vocabulary: {
			// A null or 0 flag means not done yet. Any other value returns false without logging
			// anything or updating the last completed unit. Nothing in this method saves; the
			// caller must call saveProgress.
			if (learningUnit.getReading() != null
					&& learningUnit.getReading() != 0) {
				return false;
			}
			FlurryAgent.logEvent("VOCABULARY_COMPLETED", hashMap);
			learningUnit.setReading(1);
			break;
		}
		case Dialogue: {
			if (learningUnit.getDialog() != null
					&& learningUnit.getDialog() != 0) {
				return false;
			}
			FlurryAgent.logEvent("DIALOGUE_COMPLETED", hashMap);
			learningUnit.setDialog(1);
			break;
		}
		case Review: {
			if (learningUnit.getReview() != null
					&& learningUnit.getReview() != 0) {
				return false;
			}
			FlurryAgent.logEvent("REVIEW_COMPLETED", hashMap);
			learningUnit.setReview(1);
			break;
		}
		// Subtypes other than these three still record lastCompletedUnit and return true.
		default:
			break;
		}
		this.progress.setLastCompletedUnit(unitId);
		return true;
	}

	public final boolean isExerciseCompleted(final String unitId,
			final UnitSubType unitSubType) {
		return isSubTypeCompleted(this.progress.findLearningUnit(unitId),
				unitSubType);
	}

	private static boolean isSubTypeCompleted(final LearningUnit learningUnit,
			final UnitSubType unitSubType) {
		// A missing unit or a null flag counts as not completed.
		if (learningUnit != null) {
			switch (unitSubType) {
			case Vocabulary: {
				return learningUnit.getReading() != null
						&& learningUnit.getReading() > 0;
			}
			case Dialogue: {
				return learningUnit.getDialog() != null
						&& learningUnit.getDialog() > 0;
			}
			case Review: {
				return learningUnit.getReview() != null
						&& learningUnit.getReview() > 0;
			}
			default:
				break;
			}
		}
		return false;
	}

	public final boolean isUnitCompleted(final String unitId) {
		final LearningUnit learningUnit = this.progress.findLearningUnit(unitId);
		// A unit counts as completed only when all three subtypes are.
		return learningUnit != null
				&& isSubTypeCompleted(learningUnit, UnitSubType.Vocabulary)
				&& isSubTypeCompleted(learningUnit, UnitSubType.Dialogue)
				&& isSubTypeCompleted(learningUnit, UnitSubType.Review);
	}

	public final Unit findAvailableUnit(final Course course,
			final String unitId) {
		// Returns the requested unit if it is not fully completed. If it is completed, returns the
		// first uncompleted unit of the course instead. An unknown unitId, or no remaining unit,
		// gives null.
		Unit result = course.findUnit(unitId);
		if (result != null) {
			if (this.isUnitCompleted(unitId)) {
				final boolean courseActivated2 = CourseManager.getInstance()
						.isCourseActivated2(course.cid);
				int n = 0;
				result = null;
				// Courses that are not activated only offer their first five units.
				for (final Unit unit : course.unitList) {
					// For example, when the course is not activated and its first five units are
					// completed, the sixth pass makes n = 6 and returns null, even if later units
					// are open.
					if (courseActivated2 || ++n <= 5) {
						if (!this.isUnitCompleted(unit.uid)) {
							return unit;
						}
						continue;
					} else {
						return null;
					}
				}
			}
		}
		return result;
	}

	public final boolean unlockCourse(final String courseId) {
		if (this.courseIds.contains(courseId)) {
			return true;
		}
		final Course courseById = ExerciseSession.getCourseById(courseId);
		// A course counts as unlocked when starting from its first unit leaves no available unit,
		// meaning every reachable unit is completed. This assumes the course has at least one
		// unit.
		if (this.findAvailableUnit(courseById, courseById.unitList.get(0).uid) != null) {
			return false;
		}
		this.courseIds.add(courseById.cid);
		return true;
	}

	public final boolean hasUnlockedAllCourses() {
		// Each call runs unlockCourse again for every level, so newly completed courses are added
		// to the cache along the way.
		return this.countUnlockedCourses() >= CourseManager.levels.length;
	}

	public final int countUnlockedCourses() {
		final String[] levels = CourseManager.levels;
		int count = 0;
		for (int i = 0; i < levels.length; ++i) {
			if (this.unlockCourse(levels[i])) {
				++count;
			}
		}
		return count;
	}

	public final boolean isLoggedIn() {
		// Logged in means a password is stored; an email alone does not count.
		return this.progress.getPassword() != null;
	}

	public final void updateVoucher(VoucherResponse voucherResponse) {
		Voucher voucher = getVoucher();
		// A stored voucher that still verifies and has a higher feature ordinal than the response
		// is kept. An equal or lower one is replaced.
		if (voucher != null
				&& voucher.getFeatureEnum().ordinal() > voucherResponse
						.getFeatureEnum().ordinal()) {
			return;
		}
		Progress progress = this.progress;
		String udid = CourseManager.getInstance().getDeviceId2();
		progress.setVoucher(voucherResponse);
		new StringBuilder("Progress::updateTagVoucher: udid=").append(udid);
		// The tag is recomputed from this device's id after the voucher is set, so getVoucher's
		// check passes on this device.
		progress.setTagVoucher(progress.computeVoucherTag(udid));
		saveProgress();
	}

	public final Voucher getVoucher() {
		// Returns the voucher only when its tag verifies for this device id; otherwise returns
		// null.
		return this.progress.verifyVoucherTag(CourseManager.getInstance()
				.getDeviceId2()) ? this.progress.getVoucher() : null;
	}

	public final boolean isPremium() {
		return this.progress.isPremium(CourseManager.getInstance()
				.getDeviceId2());
	}
}
