package com.pelbeza.android.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gives paths to course files and assets. 
 */
public final class CourseFiles {

	/**
	 * Gets the directory containing course files currently used in
	 * the app.
	 * @return The file path to the current course root directory.
	 */
	public static String getCoursesDirectory() {
		String learningLanguage = PelbezaApplication.getInstance().getLearningLanguage();
		// Example: learning language "de" gives <external storage>/pelbeza/data/Courses/de.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/pelbeza/data/Courses/" + learningLanguage;
	}
	
	/**
	 * Gets the root directory for files for a given unit.
	 * @param unit The unit we are looking at.
	 * @return A file path to the appropriate unit directory.
	 */
	private static String getUnitDirectory(Unit unit) {
		// Free units live in the app assets under a relative path. Other units live on external
		// storage in a directory named by the device-signed course ID. Example for a free unit
		// with language "de", course "c1" and unit "u2": Courses/de/c1/u2_de.
		String unitPath = "";
		String learningLanguage = PelbezaApplication.getInstance().getLearningLanguage();
		if (unit.free) {
			String courseId = unit.course.cid;
			unitPath = "Courses" + File.separator + learningLanguage + File.separator + courseId;
		} else {
			String courseId = unit.course.cid;
			unitPath = getCoursesDirectory() + File.separator + CourseManager.signWithDeviceId(courseId);
		}
		String unitId = unit.uid;
		return unitPath + File.separator + unitId + "_" + learningLanguage;
	}
	
	/**
	 * Opens an input stream for a particular path
	 * @param context The Android context, used for the assets of free units.
	 * @param unit The unit whose files we want to work with.
	 * @param path The full path to the file we want.
	 * @return An input stream from which we can read.
	 * @throws IOException
	 */
	private static InputStream openUnitStream(Context context, Unit unit, String path) throws IOException {
		// Free-unit paths are asset-relative and other paths are absolute, so the source must
		// match the unit type. The caller owns and must close the stream.
		InputStream stream = null;
		if (unit.free) {
			stream = context.getAssets().open(path);
		} else {
			stream = new FileInputStream(path);
		}
		return stream;
	}
	
	/**
	 * Checks to see if the files for a unit are available.
	 * @param unit The unit to check on.
	 * @return True if the unit files are available, false otherwise.
	 */
	public static boolean isUnitAvailable(Unit unit) {
		// Free units ship with the app, so no file check is needed.
		if (unit.free) return true;
		else return FileUtils.isDirectory(getUnitDirectory(unit));
	}
	
	/**
	 * Gets an absolute file path to a course's zip file in the current learning language.
	 * @param courseId The course ID for our current course. 
	 * @return An absolute file path to the zip file.
	 */
	public static String getCourseZipPath(String courseId) {
		return getCoursesDirectory() + File.separator + CourseManager.signWithDeviceId(courseId) + ".zip";
	}
		
	/**
	 * Tries to open an XML file containing details for a unit's exercises.
	 * @param context The Android application context.
	 * @param unit The unit that we're dealing with.
	 * @return An input stream object that we can use to read the XML file with.
	 * @throws IOException
	 */
	public static InputStream openDataLearnXml(Context context, Unit unit) throws IOException {
		String directory = getUnitDirectory(unit);
		String dataLearnPath = directory + File.separator + "data_learn.xml";
		return openUnitStream(context, unit, dataLearnPath);
	}
	
	/**
	 * Loads a drawable from a course file.
	 * @param context Android context.
	 * @param unit The current unit.
	 * @param fileName The name of the file we want to load.
	 * @return A Drawable if the file can be found, null otherwise.
	 */
	public static Drawable loadUnitDrawable(Context context, Unit unit, String fileName) {
		// Returns null when the file can't be opened.
		Drawable thisDrawable = null;
		try {
			String path = getUnitDirectory(unit) + File.separator + fileName;
			InputStream photoStream = openUnitStream(context, unit, path);
			thisDrawable = Drawable.createFromStream(photoStream, null);
			photoStream.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return thisDrawable;
	}
	
	/**
	 * Loads a Drawable from an Android asset file.
	 * @param context Android context.
	 * @param fileName The full path to the file in the assets folder.
	 * @return A Drawable if the file can be found, null otherwise.
	 */
	public static Drawable loadAssetDrawable(Context context, String fileName) {
		Drawable thisDrawable = null;
		try	{
			InputStream iStr = context.getAssets().open(fileName);
			thisDrawable = Drawable.createFromStream(iStr, null);
			iStr.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return thisDrawable;
	}
	
	/**
	 * Loads a Bitmap from a file of a unit.
	 * @param context Android context.
	 * @param unit The current unit.
	 * @param fileName The name of the file inside the unit.
	 * @return A Bitmap loaded from the file, null if it can't be opened.
	 */
	public static Bitmap loadUnitBitmap(Context context, Unit unit, String fileName) {
		Bitmap bm = null;
		try {
			InputStream stream = openUnitStream(context, unit, getUnitDirectory(unit) + File.separator + fileName);
			bm = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return bm;
	}
	
	/**
	 * Opens a descriptor for an asset file that belongs to a unit.
	 * @param unit The active unit that we're dealing with.
	 * @param file The path to the file inside the unit.
	 * @return The asset file descriptor, or null if it can't be opened.
	 */
	public static AssetFileDescriptor openUnitAssetFd(Context context, Unit unit, String file) {
		// Opens from the assets only, using the path built by getUnitDirectory.
		String filePath = getUnitFilePath(unit, file);
		AssetFileDescriptor afd = null;
		try {
			afd = context.getAssets().openFd(filePath);
		} catch (IOException e) {
			// Returns null
		}
		return afd;
	}
	
	/**
	 * Gets file path of a resource that belongs to a course.
	 * @param unit The active unit that we're dealing with.
	 * @param file The path to the file inside the unit.
	 * @return The complete file path to the file in question.
	 */
	public static String getUnitFilePath(Unit unit, String file) {
		String directory = getUnitDirectory(unit);
		String filePath = directory + File.separator + file;
		return filePath;
	}
	
	/**
	 * Has enough free space
	 * @return false if external storage is not mounted or free space is less than required MIN_FREE_SPACE_MB.
	 */
	public static boolean hasEnoughFreeSpace() {        
        // Returns false when storage is unmounted or read-only, and on any error.
        try {
        	if (FileUtils.isExternalStorageMounted()) {
        		double MIN_FREE_SPACE_MB = 60.0;
		        String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
		        StatFs stat   = new StatFs(sdCard);
		        // Doubles keep the product of blocks and block size from overflowing int. Example:
		        // 20000 blocks of 4096 bytes give 81920000 bytes, or 78.125 MB, which passes the
		        // 60 MB minimum.
		        double totalBlocks     = stat.getAvailableBlocks();
		        double sizePerBlock    = stat.getBlockSize();        
		        double freeSpaceInMB   = totalBlocks * sizePerBlock;
		        freeSpaceInMB = freeSpaceInMB / (1024.0 * 1024.0);
		        if (freeSpaceInMB >= MIN_FREE_SPACE_MB) return true; 
        	}       
        } catch (Exception e) {
        }
		return false;
	}
	
}
