/*
 * Shows every course from ExerciseSession.getCourses in a full-screen list, with a tree image and
 * the user's berry count in the header. Tapping a row opens CourseCatalogActivity for that course,
 * passing its cid as the "cid" extra. Each time the screen resumes, it first grants a one-time
 * welcome bonus of 10 berries, guarded by a LaunchPreferences flag. It then refreshes the berry
 * text and redraws the list so the crown images match current activation. A Flurry session is
 * opened in onStart and closed in onStop.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeza.android.adapter.CourseListAdapter;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.LaunchPreferences;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.BerryToast;
import com.pelbeza.android.util.PelbezaUtils;
import com.flurry.android.FlurryAgent;

/**
 * Activity for course selection
 */
public class CourseSelectionActivity extends Activity implements AdapterView.OnItemClickListener {
	private CourseListAdapter adapter;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView; Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.selectcourse);
		TextView txtPageName = (TextView)(findViewById(R.id.header_txt_pagename));
		txtPageName.setText(getResources().getString(R.string.CourseSelection));
		
		// The adapter is built on the list returned by ExerciseSession.getCourses, so row
		// positions follow that list's order and onItemClick maps a position straight back to a
		// course.
		adapter = new CourseListAdapter(this, ExerciseSession.getCourses());
		final ListView listView = (ListView)findViewById(R.id.select_course_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		final ImageView imgTree = (ImageView)findViewById(R.id.select_course_img_tree);
		Drawable img = PelbezaUtils.getTreeDrawable(this);
		imgTree.setImageDrawable(img);

	}

	/**
	 * Log session start in Flurry
	 */
	@Override
	public void onStart()
    {
        super.onStart();
		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
    }
	
	/**
	 * Resume activity
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The bonus is added before the berry count is read below, so the header already includes
		// it; for example, a user with 0 berries sees 10 on the first resume. The flag is stored
		// right after, so later resumes skip this block.
		if (!LaunchPreferences.hasWelcomeBerriesGiven(this)) {
			BerryToast.showBerryToast(this, 10);
			ProgressManager.getInstance().addBerries(10);
			LaunchPreferences.setWelcomeBerriesGiven(this);
		}

		TextView txtBerries = (TextView)findViewById(R.id.header_txt_berries);
		txtBerries.setText(""+ProgressManager.getInstance().getBerries());
		
		// Rebinding every visible row makes each crown re-read isCourseActivated2, which can
		// change while another screen is in front.
		adapter.notifyDataSetChanged(); // Necessary to set crowns
	}

	/**
 	 * Log session end in Flurry
	  */
		@Override
		public void onStop()
		{
		   super.onStop();
		   FlurryAgent.onEndSession(this);
		}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The course id in the "cid" extra is the only data handed to the catalog, which resolves
		// the course itself.
		Intent intent = new Intent(this, CourseCatalogActivity.class);
		Course course = adapter.getItem(position);
		intent.putExtra("cid", course.cid);
		startActivity(intent);	
	}

}
