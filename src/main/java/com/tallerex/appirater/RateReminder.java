/*
 * Holds the names of the rate prompt's preferences file and keys, which RatePrompt shares.
 * resetReminder clears that whole file, so the launch count and first-launch time start over.
 */
package com.tallerex.appirater;

import android.content.Context;

/**
 * Keeps the launch count and the first launch's time of the rate prompt.
 */
final class RateReminder
{
  static final String PREFERENCES = "appirater";
  static final String LAUNCH_COUNT = "launch_count";
  static final String FIRST_LAUNCH = "first_launch";

  /**
   * Starts the count of launches and days again.
   */
  static void resetReminder(Context context)
  {
    context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
  }
}
