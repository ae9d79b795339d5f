/*
 * Finishes a progress sync. When the reply parses as a ProgressResponse, it moves the user's file
 * into place with renameToUserFile, reloads it, overwrites email, user name, berries and learning
 * units with the server's values, applies premium data, stamps the sync time and saves before
 * notifying the caller. The reload must come first, because loadProgress replaces the progress
 * object that the setters after it write into. A reply that does not parse is reported as an
 * invalid login.
 */
package com.pelbeza.android.course;

import com.pelbeza.android.net.ResponseCallback;
import com.pelbeza.android.data.sync.ProgressResponse;
import com.pelbeza.android.util.PelbezaUtils;

final class ProgressSyncCallback implements ResponseCallback {
	final ProgressManager manager;
	final String email;
	final ResponseCallback callback;

	ProgressSyncCallback(final ProgressManager manager, final String email,
			final ResponseCallback callback) {
		this.manager = manager;
		this.email = email;
		this.callback = callback;
	}

	@Override
	public final void onSuccess(final int status, final Object response) {
		final ProgressResponse progressResponse;
		if ((progressResponse = PelbezaUtils.loadXml(
				ProgressResponse.class, (String) response)) != null) {
			this.manager.renameToUserFile(this.email);
			this.manager.loadProgress();
			final String deviceId;
			final String udid = deviceId = CourseManager.getInstance()
					.getDeviceId2();
			this.manager.progress.setEmail(this.email);
			this.manager.progress.setUserName(progressResponse.getUserName());
			this.manager.progress.setBerries(progressResponse.getBerries(), udid);
			this.manager.progress.setLus(progressResponse.getLus());
			if (progressResponse.getLus() != null
					&& !progressResponse.getLus().isEmpty()) {
				// The last learning unit in the server's list becomes the last completed unit; an
				// empty or null list leaves the reloaded value unchanged.
				this.manager.progress.setLastCompletedUnit(progressResponse
						.getLus()
						.get(progressResponse.getLus().size() - 1).getLuid());
			}
			if (progressResponse.hasPremiumData()) {
				this.manager.progress.setPremium(
						progressResponse.getPremium(), deviceId);
				this.manager.progress.updatePremiumEnd(
						progressResponse.getPremiumEnd(), deviceId);
				// Courses are activated only if the premium data just written makes isPremium true
				// for this device.
				if (this.manager.isPremium()) {
					CourseManager.getInstance().activateAllCourses();
				}
			}
			this.manager.progress.setSyncTimestamp(System.currentTimeMillis());
			this.manager.saveProgress();
			this.callback.onSuccess(status, this.manager.progress);
			return;
		}
		this.callback.onError(1, null, "Invalid login");
	}

	@Override
	public final void onError(final int status, final Exception ex, final String message) {
		// Transport errors are forwarded with status 0, which tells them apart from the status 1
		// used for an unparsable reply or a serialization failure.
		this.callback.onError(0, ex, message);
	}
}
