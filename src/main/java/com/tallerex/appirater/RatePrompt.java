/*
 * Counts app launches in the preferences file named by RateReminder and decides when a
 * three-button rating dialog is due. countLaunch is meant to run once per launch, and the caller
 * shows the dialog through show when it returns true.
 */
package com.tallerex.appirater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelbeza.android.fr.R;

/**
 * Rate prompt: counts the launches and asks for a rating once enough launches and days have passed.
 */
public final class RatePrompt
{
  private static final int LAUNCHES_UNTIL_PROMPT = 5;
  private static final long DAYS_UNTIL_PROMPT = 3;

  /**
   * Counts a launch; the first one starts the day count. True when the prompt is due.
   */
  public static boolean countLaunch(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(RateReminder.PREFERENCES, Context.MODE_PRIVATE);
    int launches = prefs.getInt(RateReminder.LAUNCH_COUNT, 0) + 1;
    long firstLaunch = prefs.getLong(RateReminder.FIRST_LAUNCH, 0L);
    // Zero means no first launch is stored yet, so the first call records the current time and
    // later calls keep it.
    if (firstLaunch == 0L) {
      firstLaunch = System.currentTimeMillis();
    }
    prefs.edit().putInt(RateReminder.LAUNCH_COUNT, launches).putLong(RateReminder.FIRST_LAUNCH, firstLaunch).commit();
    // Both limits must hold. Example: a fifth launch two days after the first gives false, and a
    // sixth launch a day later gives true. The count keeps rising, so every later launch is due
    // too until the file is cleared. Three days is 259,200,000 ms, computed in long.
    return launches >= LAUNCHES_UNTIL_PROMPT
        && System.currentTimeMillis() - firstLaunch >= DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000;
  }

  /**
   * Shows the prompt: rate opens the store page of this app, later starts the count again, no thanks
   * only closes it.
   */
  public static void show(Activity activity)
  {
    new AlertDialog.Builder(activity)
        .setTitle(R.string.rate_title)
        .setMessage(R.string.rate_message)
        .setPositiveButton(R.string.rate_yes, new RateClickListener(activity, "market://details?id=" + activity.getPackageName()))
        .setNeutralButton(R.string.rate_later, new RemindLaterListener(activity))
        .setNegativeButton(R.string.rate_no, new DismissClickListener())
        .show();
  }
}
