/*
 * A file name filter that accepts only names beginning with "OK_", the prefix that ProgressManager
 * gives a logged-in user's progress file.
 */
package com.pelbeza.android.course;

import java.io.File;
import java.io.FilenameFilter;

// Accepts progress files of logged-in users.
final class ProgressFileFilter implements FilenameFilter {
	final ProgressManager manager;

	ProgressFileFilter(final ProgressManager manager) {
		this.manager = manager;
	}

	public final boolean accept(final File file, final String name) {
		return name.startsWith("OK_");
	}
}
