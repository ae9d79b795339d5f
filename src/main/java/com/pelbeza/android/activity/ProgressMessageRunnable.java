/*
 * Runs on the UI thread and sets the progress dialog's message to the Downloadinfo string, a
 * space, then the size text, e.g. "<Downloadinfo> (5.0 MB)".
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.fr.R;

// Progress message runnable
final class ProgressMessageRunnable implements Runnable
{
	final DownloadCallback parent;
	final String sizeText;

	ProgressMessageRunnable(DownloadCallback parent, String sizeText)
	{
		this.parent = parent;
		this.sizeText = sizeText;
	}

	@Override
	public final void run()
	{
		parent.parent.activity.progressDialog.setMessage(
				parent.parent.activity
						.getString(R.string.Downloadinfo)
						+ " "
						+ sizeText
		);
	}
}
