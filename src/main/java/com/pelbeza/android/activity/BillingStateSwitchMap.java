/*
 * Builds two static int tables that turn enum ordinals into small case numbers: STATES for
 * DownloadState and ACTIONS for UnitAction. Each table is sized from its enum's values() and
 * filled in the static initializer. A switch can then read STATES[state.ordinal()] to get 1 to 3,
 * or ACTIONS[action.ordinal()] to get 1 to 5, and any constant not listed reads 0.
 */
package com.pelbeza.android.activity;

import com.pelbeza.android.billing.DownloadState;
import com.pelbeza.android.course.UnitAction;

// Ordinal lookup tables for switches over download states and course actions
final class BillingStateSwitchMap
{
	static final int[] STATES = new int[DownloadState.values().length];
	static final int[] ACTIONS;

	static
	{
		// Each assignment has its own try. If a constant is missing from the enum at run time
		// (NoSuchFieldError), only its slot stays 0 and the other slots are still filled.
		try
		{
			STATES[DownloadState.NOT_DOWNLOADED.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			STATES[DownloadState.DOWNLOADED.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			STATES[DownloadState.UNZIPPED.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		// Sized from UnitAction.values(), so every ordinal has a slot.
		ACTIONS = new int[UnitAction.values().length];
		try
		{
			ACTIONS[UnitAction.SHOW_UNIT_OVERVIEW.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ACTIONS[UnitAction.SHOW_PURCHASE_SCREEN.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ACTIONS[UnitAction.DOWNLOAD_COURSE_CONTENT.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ACTIONS[UnitAction.UNZIP_COURSE_CONTENT.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			ACTIONS[UnitAction.INSUFFICIENT_DISK_SPACE.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
