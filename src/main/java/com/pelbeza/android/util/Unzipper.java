package com.pelbeza.android.util;

import java.io.File;

import com.pelbeza.android.net.DownloadListener;

/**
 * class to handle unzipping zip files
 *
 * usage
 * <pre>Unzipper.unzipFile("/sdcard/zip.zip", "extracted_file", "final_file", this);</pre>
 *
 *
 */
final public class Unzipper {
	/** path to zip file to be extracted */
	static String zipPath = null;
	/** dir to store extracted file */
	static String extractDir = null;
	/** full path [extract dir + final name] */
	static String targetPath = null;
	/** full path to extracted file, from which file will be renamed at the end, [extract dir + extracted name] */
	static String extractedPath = null;
	/** flag to specify that an unzip is currently in progress */
	static boolean unzipping = false;
	/** callback to process completion of unzip operation*/
	static DownloadListener listener = null;

	/**
	 * unzip a zip file
	 *
	 * @param a_zipFilename the full path to a zip file on the device
	 * @param a_extractedFilename name of the extracted file
	 * @param a_renamedFilename final name of the file
	 * @param a_listener handler/callback for success/failure
	 */
	public static void unzipFile(String a_zipFilename, String a_extractedFilename, String a_renamedFilename, DownloadListener a_listener) {

		// Without a callback there is nowhere to report a result, so the call returns silently.
		if (a_listener == null)
			return;

	    if (a_zipFilename == null) {
	    	a_listener.onError(1, null, "no zip file specified");
	    	return;
	    }

		if (unzipping) {
			a_listener.onComplete(1, "currently unzipping");
			return;
		}

		// The directory is the zip's own parent, with a trailing separator. For "/sdcard/zip.zip"
		// it is "/sdcard/". A path with no separator makes lastIndexOf return -1, and substring
		// then throws.
		extractDir = a_zipFilename.substring(0, a_zipFilename.lastIndexOf(File.separator)) + File.separator;
		targetPath = extractDir + a_renamedFilename;
        extractedPath = extractDir + a_extractedFilename;

        // delete any previous target first
	    FileUtils.deleteRecursively(new File(targetPath));
	    FileUtils.makeDirs(extractDir);
	    // add a .nomedia so the media scanner skips this folder
	    FileUtils.createFile(extractDir + ".nomedia");
	    // These statics are shared with UnzipThread, so they must all be set before start().
	    zipPath = a_zipFilename;
	    unzipping = true;
	    listener = a_listener;

	    new UnzipThread().start();
	}

}
