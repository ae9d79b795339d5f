/*
 * Shows a long, vertically centered toast that congratulates the user and states the berries
 * count, then plays a sound. The view comes from a layout resource, with the activity's toast root
 * view as parent.
 */
package com.pelbeza.android.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.fr.R;

/**
 * Creates toasts
 */
public final class BerryToast {
	
	public static void showBerryToast(Activity activity, int berries) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.busuuberries_toast_layout, (ViewGroup) activity.findViewById(R.id.busuuberries_toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		// The berries count fills the format argument of the second string, which goes on its own
		// line below the congratulation.
		text.setText(activity.getString(R.string.PU_congrats) + "\n" + activity.getString(R.string.PU_berries, berries));

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		// The sound starts right after show() without waiting for the toast to appear.
		AudioPlayer.playResource(activity, R.raw.new_berrie_sound_final_v2);
	}

}
