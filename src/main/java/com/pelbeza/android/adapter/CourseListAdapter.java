/*
 * Binds each Course to a select_course_row view, reusing the recycled row when one is passed in.
 * The title falls back to the course id when the title is empty. The crown is gold when
 * CourseManager.isCourseActivated2 reports the course activated and grey otherwise. The adapter
 * keeps its own reference to the list it passes to ArrayAdapter and reads rows from it by
 * position.
 */
package com.pelbeza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;

import java.util.List;

/**
 * List adapter for course selection
 */
public final class CourseListAdapter extends ArrayAdapter<Course> {
	
	private List<Course> courses;
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param courses
	 */
	public CourseListAdapter(Context context, List<Course> courses) {
		super(context, R.layout.select_course_row, courses);
		this.courses = courses;
		this.context = context;
	}

	/**
	 * Create View for course to be added to the list
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {  
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.select_course_row, null);
		}

		Course course = courses.get(position);					
		final ImageView imgView_crown = (ImageView)view.findViewById(R.id.course_img_crown);
		if (course != null) {
			TextView text = (TextView)view.findViewById(R.id.course_txt_title);
			if (text != null) {
				// A course whose title is empty is listed under its cid instead.
				text.setText(PelbezaUtils.isEmpty(course.title) ? course.cid : course.title);
			}
		
			CourseManager courseManager = CourseManager.getInstance();
			// Activation is checked again on every bind, so a notifyDataSetChanged call is enough
			// to update the crown after a purchase.
			if (courseManager.isCourseActivated2(course.cid)) {
				imgView_crown.setImageDrawable(context.getResources().getDrawable(R.drawable.shared_crown_gold));
			} else {
				imgView_crown.setImageDrawable(context.getResources().getDrawable(R.drawable.shared_crown_grey));
			}

		}

		return view;
	}
}
