package com.pelbeza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.pelbeza.android.activity.ExerciseType1Activity;
import com.pelbeza.android.activity.ExerciseType2Activity;
import com.pelbeza.android.activity.ExerciseType3Activity;
import com.pelbeza.android.activity.UnitReviewResultActivity;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ExerciseType;
import com.pelbeza.android.course.LaunchPreferences;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.fr.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Vector;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;

/**
 * Cross-class utilities.
 */
public final class PelbezaUtils {

	/**
	 * Null or zero length counts as empty. Whitespace does not.
	 */
	public static boolean isEmpty(String param) {
		return (param == null || param.length() <= 0);
	}

	/**
	 * Starts an exercise activity with directional animation.
	 * @param activity The calling activity.
	 * @param exerciseType The type of the upcoming exercise.
	 * @param forward True for forward animation, false for backward animation, null for no animation.
	 */
	public static void startExercise(Activity activity, ExerciseType exerciseType, Boolean forward) {
		// exerciseType must be non-null, because a switch on a null enum throws. Both type 1
		// variants open the same activity, and an unmatched type starts nothing.
		Intent intent = null;
		switch (exerciseType) {
		case ExerciseType1A:
			intent = new Intent(activity, ExerciseType1Activity.class);
			break;
		case ExerciseType1B:
			intent = new Intent(activity, ExerciseType1Activity.class);
			break;
		case ExerciseType2:
			intent = new Intent(activity, ExerciseType2Activity.class);
			break;
		case ExerciseType3:
			intent = new Intent(activity, ExerciseType3Activity.class);
			break;
		}
		if (intent != null) {
			// No animation if the direction is not specified
			if (forward == null) {
				activity.startActivity(intent);
			}
			// Start backward animation
			else if (forward == false) {
				activity.startActivity(intent);
				// overridePendingTransition must follow startActivity to affect this transition.
				activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
			// Start forward animation
			else if (forward == true) {
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		}		
	}

	/**
	 * Starts the next exercise, or goes to the Unit Review Results if no more exercises
	 * @param activity The activity that we're calling from.
	 */
	public static void startNextExercise(Activity activity) {

		// The session is advanced even past the last exercise before the results screen opens.
		if (ExerciseSession.isLastExercise()) {
			ExerciseSession.nextExercise();
			Intent intent = new Intent(activity, UnitReviewResultActivity.class);
			activity.startActivity(intent);

		} else {
			ExerciseSession.nextExercise();
			startExercise(activity, ExerciseSession.getCurrentExerciseType(), true);
		}
	}

	/**
	 * Starts the previous Exercise in the session; does nothing at the first exercise.
	 * @param activity The activity that we're calling from.
	 */
	public static void startPreviousExercise(Activity activity) {
		// Nothing happens at the first exercise, and the session is left unchanged.
		if (ExerciseSession.isFirstExercise()) {
			// Already at the first exercise
		} else {
			ExerciseSession.previousExercise();
			startExercise(activity, ExerciseSession.getCurrentExerciseType(), false);
		}

	}
	
	/**
	 * Loads a tree drawable based on the amount of units passed on the user account.
	 * @param context The calling context.
	 * @return A Drawable object containing the tree graphic for this user.
	 */
	private static final int[] TREE_DRAWABLES = {R.drawable.tree1, R.drawable.tree2, R.drawable.tree3, R.drawable.tree4};	
	/**
	 * A count of one or fewer unlocked courses shows the first tree. A count of n shows
	 * TREE_DRAWABLES[n-1], so counts from 1 to 4 map one to one.
	 */
	public static Drawable getTreeDrawable(Context context) {	
		ProgressManager prog = ProgressManager.getInstance();
		int unlockedCourses = prog.countUnlockedCourses();
		if (unlockedCourses <= 0) {
			return context.getResources().getDrawable(TREE_DRAWABLES[0]);
		} else {
			return context.getResources().getDrawable(TREE_DRAWABLES[unlockedCourses-1]);
		}
	}
	
	/**
	 * Converts density-independent pixels into real pixels appropriate to the screen.
	 * @param context The context we are calling from.
	 * @param dips The input length in DIPs.
	 * @return The length in pixels for the real screen.
	 */
	public static int dpToPx(Context context, int dips) {
		// Truncates toward zero. Example: 15 dp at density 1.5 gives 22.5, returned as 22 px.
		float density = context.getResources().getDisplayMetrics().density;
		float rpx = dips * density;
		return (int)rpx;
	}
	
	/**
	 * Shuffles items in a Vector of type Entity. 
	 * @param vSrc The Vector containing objects we want to randomize.
	 * @return A new vector with the shuffled items.
	 */
	public static Vector<Entity> shuffle(Vector<Entity> vSrc) {
		// Copies first so the caller's vector keeps its order. The entities themselves are shared.
		Vector<Entity> v = new Vector<Entity>();
		for (Entity e : vSrc) {
			v.add(e);
		}
		Collections.shuffle(v);
		return v;
	}
	
	/**
	 * Checks whether this is the first launch of the app and clears that flag.
	 * @param context The calling activity context.
	 * @return True on the first launch of the app.
	 */
	public static boolean checkAndClearFirstAppLaunch(Context context) {
		// The flag is cleared on the first true result, so later calls return false.
		boolean firstAppLaunch =  LaunchPreferences.isFirstAppLaunch(context);
		if (firstAppLaunch) {
			LaunchPreferences.clearFirstAppLaunch(context);
		}
		return firstAppLaunch;	
	}
	
	/**
	 * Converts a serializable data object to a XML string.
	 * @param dataObject The object to convert to XML.
	 * @return The XML in string representation.
	 */
	public static String toXml(Object dataObject) {
		// Returns null if serialization fails.
		String xmlData = null;
		try	{			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
			String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			Format format = new Format(declaration);
			Serializer ser = new Persister(format);
			ser.write(dataObject, dataStream);
			xmlData = dataStream.toString();
			dataStream.close();
		} catch (Exception ex) {
			xmlData = null;
			ex.printStackTrace();					
		}
		return xmlData;
	}
	
	/**
	 * Saves a serializable data object to a file.
	 * @param dataObject The object to save as XML.
	 * @param filePath The file to write to.
	 */
	public static void saveXml(Object dataObject, String filePath) {
		try {
			// deleteFile removes an existing file or, if the file is absent, creates its parent
			// directories. False means neither worked, and nothing is written.
			boolean errorEnd = !FileUtils.deleteFile(filePath);
			if (!errorEnd) {
				// Saves XML Object.
				FileOutputStream fOut = new FileOutputStream(new File(filePath), false);
				String declaration = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
				Format format = new Format(declaration);
				Serializer ser = new Persister(format);
				ser.write(dataObject, fOut);
				fOut.close();
			}
		} catch( Exception ex ){
			ex.printStackTrace();
		}		
	}
	
	
	/**
	 * Reads a string containing an XML document and converts it back to the specified class.
	 * @param outputClass The class type we want to convert our XML to.
	 * @param xmlPath The XML document as a string.
	 * @return An object containing data from the XML supplied.
	 */
	public static <T> T loadXml(Class<T> outputClass, String xmlPath) {
		T outputObject = null;
		try {
			Format format = new Format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			Serializer ser = new Persister(format);
			// Persister parses the second argument as XML text; it is not opened as a file path.
			// Returns null on failure.
			outputObject = ser.read(outputClass, xmlPath);	
		} catch( Exception e ){
			e.printStackTrace();
		}
		return outputObject;
	}
	
	/**
	 * Reads an XML file and loads its contents as an object.
	 * @param outputClass The class to instantiate this XML file as.
	 * @param xmlPath The path to the XML file.
	 * @return An object instantiated from the XML file.
	 */
	public static <T> T loadXmlFromFile(Class<T> outputClass, String xmlPath) {
		// Returns null if the file can't be opened or parsed.
		T outputObject = null;
		try {			
			FileInputStream dataFile = new FileInputStream(xmlPath);
			Format format = new Format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			Serializer ser = new Persister(format);
			outputObject = ser.read(outputClass, dataFile);
			dataFile.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return outputObject;
	}
	
	/**
	 * Generates an MD5 signature for the supplied string.
	 * @param input The input string.
	 * @return The hex MD5 digest of the string.
	 */
	public static String md5(String input) {
		String cyphered = "";
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so non-ASCII input is hashed in that
			// encoding.
			md.update(input.getBytes());

			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			for (int digestIndex = 0; digestIndex < digest.length; digestIndex++){
				// Masking with 0xff stops negative bytes from sign-extending, and %02x keeps
				// leading zeros. Example: byte -1 gives "ff" and byte 10 gives "0a", for 32
				// lowercase hex characters in all.
				sb.append(String.format("%02x", digest[digestIndex] & 0xff));
			}
			cyphered = sb.toString();			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			cyphered = "";
		}
		return cyphered;
	}
	
	/**
	 * Gets the zip filename for a course and language combination.
	 * @param courseId The course ID.
	 * @param learningLanguage The learning language code.
	 * @return The zip filename.
	 */
	public static String getCourseZipName(String courseId, String learningLanguage) {
		// A fixed prefix followed by course ID and language. Course "c1" with language "de" ends
		// in "_c1_de.zip".
		return String.format("pelbeza_mobile_course_20110713_%s_%s.zip", courseId, learningLanguage);
	}
	
	/**
	 * Adds ellipses to text and truncates it to fit nicely into screen.
	 * @param paint A TextPaint instance which we're using for this view's text.
	 * @param text The text that we're processing for display.
	 * @param maxWidth The paint width.
	 * @return A string with ellipses if needed.
	 */
	public static String ellipsize(TextPaint paint, String text, double maxWidth) {	    
	    // Text that already fits is returned unchanged. Otherwise one character is dropped per
	    // pass and "..." appended until the measured width fits, or only "..." is left.
	    float width = paint.measureText(text.toString());
	    String oldText = text;
	    String newText = oldText;
	    while(width > maxWidth && oldText.length() > 0) {
	            oldText = oldText.substring(0, oldText.length()-1);
	            newText = oldText + "...";
	            width = paint.measureText(newText);
	    }	    
	    return newText;
	}
	
	/**
	 * Finds a flag resource appropriate to the input language code.
	 * @param language The iso-code of a language we need a flag for.
	 * @return A resource ID to the flag button graphic for the input language.
	 */
	public static int getFlagResource(String language) {
		// Codes without a flag, including "enc", get the enc flag. language must be non-null.
		int resource = 0;
		if (language.equals("de")) {
			resource = R.drawable.de_flag_button;
		} else if (language.equals("es")) {
			resource = R.drawable.es_flag_button;
		} else if (language.equals("fr")) {
			resource = R.drawable.fr_flag_button;
		} else if (language.equals("it")) {
			resource = R.drawable.it_flag_button;
		} else if (language.equals("pl")) {
			resource = R.drawable.pl_flag_button;
		} else if (language.equals("pt")) {
			resource = R.drawable.pt_flag_button;
		} else if (language.equals("ru")) {
			resource = R.drawable.ru_flag_button;
		} else if (language.equals("tr")) {
			resource = R.drawable.tr_flag_button;
		} else {
			resource = R.drawable.enc_flag_button;
		}
		return resource;
	}

	public static Bitmap roundCornersLarge(Context context, Bitmap in) {
		// 15 dp corner radius. roundCornersSmall uses 6 dp.
		return roundCorners(context, in, 15);
	}
	
	public static Bitmap roundCornersSmall(Context context, Bitmap in) {
		return roundCorners(context, in, 6);
	}
	
	/**
	 * Draws a bitmap with rounded corners.
	 * @param in The bitmap to round.
	 * @param radius The corner radius in DIPs.
	 * @return A bitmap with rounded corners.
	 */
	private static Bitmap roundCorners(Context context, Bitmap in, int radius) {
		// ARGB_8888 so the cut-away corners stay transparent.
		Bitmap out = Bitmap.createBitmap(in.getWidth(), in.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);

		final int color = context.getResources().getColor(R.color.rounded_image_color);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, in.getWidth(), in.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = dpToPx(context, radius);

		paint.setAntiAlias(true);
		// Clears the canvas to transparent before the mask is drawn.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps image pixels only where the rounded mask was drawn, so the mask must be
		// drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(in, rect, rect, paint);

		return out;
	}

}
