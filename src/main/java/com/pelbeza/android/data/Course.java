/*
 * A parsed course level, holding its units both in a map keyed by unit id and in a list. loadAll
 * reads one course for each entry in CourseManager.levels from the app's assets.
 */
package com.pelbeza.android.data;

import android.content.Context;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.data.parser.CourseParser;
import com.pelbeza.android.fr.PelbezaApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One course level with its units, read from its course_learn.xml.
 */
public final class Course {
	public String cid;
	public String title;
	public HashMap<String, Unit> unitMap;
	public List<Unit> unitList;

	/**
	 * Looks a unit up by its id; null when the course has none of that id.
	 */
	public final Unit findUnit(String uid) {
		return unitMap.get(uid);
	}

	/**
	 * Reads each level's Courses/<learning language>/<level>/course_learn.xml from the assets.
	 * @param interfaceLanguage language of the titles and topics
	 */
	public static List<Course> loadAll(Context context, String interfaceLanguage) {
		String learningLanguage = PelbezaApplication.getInstance().getLearningLanguage();
		List<Course> courses = new ArrayList<Course>(CourseManager.levels.length);
		for (String level : CourseManager.levels) {
			// The learning language picks the asset folder for every level. A level whose file
			// cannot be opened or read with an IOException is skipped with a printed stack trace,
			// so the result can be shorter than levels and its indexes then no longer match them.
			try {
				InputStream stream = context.getAssets().open("Courses/" + learningLanguage + "/" + level + "/course_learn.xml");
				courses.add(CourseParser.parseCourse(stream, interfaceLanguage));
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return courses;
	}
}
