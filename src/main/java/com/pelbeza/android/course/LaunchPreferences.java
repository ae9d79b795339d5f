/*
 * Keeps two one-time launch flags in a private SharedPreferences file, and the name of that file
 * is also the base name of ProgressManager's default progress file. The first-launch flag reads
 * true until it is cleared, and the welcome-berries flag reads false until it is set.
 */
package com.pelbeza.android.course;

import android.content.Context;

public final class LaunchPreferences {
	/**
	 * Public and not final, so ProgressManager also builds the default progress file name from it
	 * ("anonymous" + ".xml"), and changing it moves both the preferences and that file.
	 */
	public static String preferencesName;
	private static String firstAppLaunchKey;
	private static String gotWelcomeBerriesKey;

	static {
		LaunchPreferences.preferencesName = "anonymous";
		LaunchPreferences.firstAppLaunchKey = "first_app_launch";
		LaunchPreferences.gotWelcomeBerriesKey = "has_got_welcome_berries";
	}

	public static void clearFirstAppLaunch(final Context context) {
		// commit() writes synchronously, so a check made right after returns the new value.
		context.getSharedPreferences(LaunchPreferences.preferencesName, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(LaunchPreferences.firstAppLaunchKey, false)
				.commit();
	}

	public static boolean isFirstAppLaunch(final Context context) {
		return context.getSharedPreferences(LaunchPreferences.preferencesName,
				Context.MODE_PRIVATE).getBoolean(LaunchPreferences.firstAppLaunchKey, true);
	}

	public static void setWelcomeBerriesGiven(final Context context) {
		context.getSharedPreferences(LaunchPreferences.preferencesName, Context.MODE_PRIVATE)
				.edit()
				.putBoolean(LaunchPreferences.gotWelcomeBerriesKey, true)
				.commit();
	}

	public static boolean hasWelcomeBerriesGiven(final Context context) {
		return context.getSharedPreferences(LaunchPreferences.preferencesName,
				Context.MODE_PRIVATE).getBoolean(LaunchPreferences.gotWelcomeBerriesKey, false);
	}
}
