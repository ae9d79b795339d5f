package com.pelbeza.android.fr;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.LaunchPreferences;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.net.ResponseCallback;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.FileUtils;

import java.util.Locale;
import java.util.Vector;

/**
 * Main application class. We need this to access languages and some meta-data
 * for our data files.
 */
public class PelbezaApplication extends Application {
	
	// Supported languages
	private Vector<String> languages;
	
	// Current learning language
	private String learningLanguage;
	
	// Flurry key
	private String flurryKey;
	
	/**
	 * Set in onCreate. CourseFiles and initCourse reach the learning and interface languages
	 * through it.
	 */
	private static PelbezaApplication instance;
	
	// Is true if the loading of course data is completed
	private boolean ready;
	
	/**
	 * Only the instance registered in onCreate carries the manifest values read there.
	 */
	public static PelbezaApplication getInstance() {
		if (instance == null) {
			instance = new PelbezaApplication();
		}
		
		return instance;
	}
	
	/**
     * Called when the application is starting, before any other application
     * objects have been created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        
        // Must be set before initCourse below, which reaches this object through getInstance.
        instance = this;
        
        // Supported interface languages
        languages = new Vector<String>(8);
        languages.add("fr");
        languages.add("de");
        languages.add("it");
        languages.add("pl");
        languages.add("pt");
        languages.add("ru");
        languages.add("es");
        languages.add("tr");
        
        // Read learning language from AndroidManifest.xml
        try {
        	String packageName = getApplicationInfo().packageName;
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            
            // Read before initCourse, since the courses directory path is built from it. Any
            // exception here, such as absent meta-data, falls back to "enc" and leaves flurryKey
            // null.
            learningLanguage = ai.metaData.getString("learningLanguage");
            flurryKey = ai.metaData.getString("flurryKey");
        } catch (Exception ex) {
        	learningLanguage = "enc";
        }
        
        // No callback or handler is passed at startup, so only course loading runs and no sync
        // starts.
        initCourse(null, null);
    }
    
    /**
     * Loads courses once per process. When a callback is given and credentials are stored, it also
     * starts a progress sync. Returns true only when that sync was started.
     */
    public final boolean initCourse(ResponseCallback callback, Handler progressHandler) {
    	// Load courses
		if (!ExerciseSession.hasCourses()) {
			// Reading the first-launch flag also clears it, so its value is captured here and
			// passed to the progress load.
			boolean firstAppLaunch = PelbezaUtils.checkAndClearFirstAppLaunch(this);
			ExerciseSession.loadCourses(this, PelbezaApplication.getInstance().getInterfaceLanguage());
			CourseManager.getInstance().initialize(this);
			ProgressManager.getInstance().load(this, firstAppLaunch);
			
			// Creates .nomedia file in the courses directory, so media files won't appear in Android Gallery and Music apps
			try {
				// Failures creating the .nomedia marker are ignored, since course loading has
				// already finished.
				String coursesPath = CourseFiles.getCoursesDirectory();
				// Checks if course directory exists
				if (FileUtils.isDirectory(coursesPath)) FileUtils.createFile(coursesPath + "/.nomedia");
			} catch (Exception ex) {}
		}
		
		// Sent whether or not courses were loaded in this call.
		if (progressHandler != null) progressHandler.sendEmptyMessage(0);
		
		boolean syncStarted = false;
		if (callback != null) {
			// Syncs progress        	
			ProgressManager man = ProgressManager.getInstance();
			String email = man.getEmail();
			String password = man.getPassword();
			if (email != null && password != null) {		        	
				String progFileName = FileUtils.getFileName(man.getActiveUserFilePath());
				progFileName = FileUtils.removeExtension(progFileName);
				// Only a non-default progress file is renamed to the user's file before syncing.
				if (!progFileName.equals(LaunchPreferences.preferencesName)) {
					// Make sure cache is renamed
					if (man.progressFileExists(email)) { 
						man.renameToUserFile(email);
					}
				}
				man.syncProgress(email, password, callback);
				syncStarted = true;
			}
		}
		return syncStarted;
    }
    
    public final String getLearningLanguage() {
    	return learningLanguage;
    }
    
    /**
     * Returns the device language if it is one of the supported codes, else "enc". Example: a
     * "de_AT" locale gives "de", and an "en_US" locale gives "enc".
     */
    public final String getInterfaceLanguage() {
    	String lang = Locale.getDefault().getLanguage();
    	if (languages.contains(lang)) return lang;
    	return "enc";
    }
    public final String getFlurryKey() {
    	return flurryKey;
    }
    
    public final void setReady(boolean value) {
    	ready = value;
    }
    
    public final boolean isReady() {
    	return ready;
    }
    
    /**
     * Builds "pelbeza <versionName> (<model>; Android OS <release>; <locale>)". A null release omits
     * the number, and any failure returns an empty string.
     */
    public final String getUserAgent() {
        String version = "";
        String platform = "";

        try {
            String model = Build.MODEL;
            String rel = Build.VERSION.RELEASE;

            if (model == null) model = "";
            if (rel == null) {
                platform = "Android OS";
            } else {
                platform = "Android OS " + rel;
            }

            String packageName = getApplicationInfo().packageName;
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            
            version = "pelbeza " + pi.versionName + " (" + model + "; " + platform + "; " + Locale.getDefault().toString() + ")";
        } catch (Exception ex) {}
        
        return version;
    }
}
