/*
 * The main menu, with four touchable rows (course selection, about, mistakes, continue course) and
 * a login button. onResume fills the berry count, the login label and each row's status from
 * ProgressManager. Before that, it calls loadLastUnit, which sets notStarted, courseFinished,
 * statusText and lastCourse. onTouch later reads those same fields, so the continue row acts on
 * whatever the latest resume computed. onTouch highlights a row on ACTION_DOWN; on ACTION_UP it
 * restores the colours and starts that row's screen.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.flurry.android.FlurryAgent;

public class MainActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	/**
	 * Set to true by loadLastUnit only when the stored last completed unit is "none"; it is reset
	 * to false on every call.
	 */
	private boolean notStarted;
	/**
	 * True only when loadLastUnit's call to unlockCourse returns true for the course holding the
	 * last completed unit.
	 */
	private boolean courseFinished;
	/**
	 * Built by loadLastUnit; the course state row shows it, and so does the selection row when
	 * courseFinished is set.
	 */
	private String statusText;
	/**
	 * Assigned on each step of loadLastUnit's search, so after a search that matches nothing it
	 * holds the last level checked; when the last unit is "none" it keeps its earlier value.
	 */
	private Course lastCourse;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);

		final View rowCourseSelection = findViewById(R.id.main_rowCurseSelection);
		rowCourseSelection.setOnTouchListener(this);

		final View rowAbout = findViewById(R.id.main_rowAbout);
		rowAbout.setOnTouchListener(this);

		final View rowMistakes = findViewById(R.id.main_rowMistakes);
		rowMistakes.setOnTouchListener(this);


		final View rowContinue = findViewById(R.id.main_rowContinueCourse);
		rowContinue.setOnTouchListener(this);

		final Button button = (Button)findViewById(R.id.main_btn_login);
		button.setOnClickListener(this);

		// The ready flag is set by SplashScreenActivity from RatePrompt.countLaunch, so the rating
		// prompt can only appear after the splash has counted the launch.
		if(PelbezaApplication.getInstance().isReady() )
			com.tallerex.appirater.RatePrompt.show(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// stop Flurry Analytics again
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// start Flurry Analytics
		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
	}

	@Override
	public void onResume() {
		super.onResume();

		final ProgressManager man = ProgressManager.getInstance();

		final TextView txtBerries = (TextView)findViewById(R.id.main_txt_berries);

        // The int is concatenated to a String because TextView.setText(int) would treat a bare int
        // as a string resource id.
        txtBerries.setText("" + man.getBerries());

		final Button btnLogin  = (Button)findViewById(R.id.main_btn_login);
		final String userName = man.getUserName();
		// A null user name means nobody is logged in, so the plain label is used; otherwise the
		// name is formatted into the loggedin string.
		if( userName == null ) {
			btnLogin.setText(R.string.login);
		} else {
			btnLogin.setText(getString(R.string.loggedin, man.getUserName()));
		}

		final TextView txtSelectionState = (TextView)findViewById(R.id.main_txt_selection_state);
		final TextView txtCourseState = (TextView)findViewById(R.id.main_txt_coursestate);

		// find the last unit the user completed and set this status to "continue course"
		loadLastUnit();

		// check if user has completed all courses
		if( !man.hasUnlockedAllCourses() ) {
			// The order matters: a just-finished course wins over the not-started text, which wins
			// over the generic "started" text.
			if(courseFinished) {
				// just finished the course - congratulate!
				txtSelectionState.setText(statusText);
			} else if(notStarted) {
				txtSelectionState.setText(R.string.sel_notstarted);
			} else {
			// This branch reads lastCourse as loadLastUnit left it, and looks up its display name
			// by cid.
			final String levelName = CourseManager.getInstance().levelNames.get(lastCourse.cid);
				txtSelectionState.setText(getString(R.string.sel_started, levelName));
			}
		} else {
			// all done
			txtSelectionState.setText(R.string.sel_allfinished);
		}

		// Unlike the selection row, the course row shows statusText in every state except when all
		// courses are unlocked.
		if( !man.hasUnlockedAllCourses() ) {
				txtCourseState.setText(statusText);
		} else {
			// all done
			txtCourseState.setText(R.string.sel_allfinished);
		}

		final TextView txtMistakesState = (TextView)findViewById(R.id.main_txt_mistakesstate);
		final int mistakeCount = man.getMistakeCount();

		// For example, 3 recorded mistakes fill the count into mis_started; zero shows the
		// mis_notstarted text.
		if( mistakeCount > 0 ) {
			txtMistakesState.setText(getString(R.string.mis_started, man.getMistakeCount()));
		} else {
			txtMistakesState.setText(getString(R.string.mis_notstarted));
		}
	}

	/**
	 * Finds the course holding the stored last completed unit by trying each id in
	 * CourseManager.levels in order, then derives statusText. A completed unit asks
	 * ProgressManager to unlock its course: a true return yields con_finished with the course
	 * title and sets courseFinished, and a false return yields con_started with the topic. An
	 * unfinished unit yields sel_started with the topic.
	 */
	private void loadLastUnit() {
		// Both flags are cleared first so state from an earlier resume cannot survive into this
		// one.
		notStarted = false;
		courseFinished = false;

		final ProgressManager man = ProgressManager.getInstance();
		final String lastUnit = man.getLastCompletedUnit();
		Unit completedUnit = null;
		// "none" is the stored value meaning no unit was ever completed.
		if( !"none".equals(lastUnit) ) {
			// The loop stops at the first course whose findUnit returns a unit.
			for (String cid : CourseManager.levels) {
				lastCourse = ExerciseSession.getCourseById(cid);
				completedUnit = lastCourse.findUnit(lastUnit);
				if (completedUnit != null)
					break;
			}
		}  else {
			notStarted = true;
			statusText = getString(R.string.con_notstarted);
			return;
		}

		// If no course contains the unit, statusText keeps its previous value and both flags stay
		// false.
		if( completedUnit != null && lastCourse != null ) {
			final String unitTopic = completedUnit.topic;
			statusText = unitTopic;

			final boolean unitCompleted = man.isUnitCompleted(completedUnit.uid);
			if(unitCompleted) {
				final boolean newlyUnlocked = man.unlockCourse(lastCourse.cid);
				if(!newlyUnlocked) {
					// course was already unlocked, no news
					statusText = getString(R.string.con_started, unitTopic);
				} else {
					// course completed!!!
					statusText = getString(R.string.con_finished, lastCourse.title);
					courseFinished = true;

				}
			} else {
				statusText = getString(R.string.sel_started, unitTopic);
			}
		}
	}


	/**
	 * Only ACTION_DOWN and ACTION_UP change anything; other actions fall through. Returning true
	 * for every event consumes it, so the row keeps receiving the rest of the gesture, including
	 * the UP that triggers navigation.
	 */
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_DOWN |
		event.getAction() == MotionEvent.ACTION_UP) {
			final int rowId = view.getId();
			final boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN;

			TextView txtTopic = null;
			TextView txtContent = null;
			ImageView img = null;

			int imgId = 0;

			// Picks the icon, title and status views of the touched row, and the "_roll" icon
			// variant while pressed. Only the four rows registered in onCreate reach here, so all
			// three views are always set.
			switch(rowId) {
				case R.id.main_rowCurseSelection:
					img = (ImageView)findViewById(R.id.main_img_starticon_tree);
					txtTopic = (TextView)findViewById(R.id.main_txt_courseselection);
					txtContent = (TextView)findViewById(R.id.main_txt_selection_state);

					if( isDown )
						imgId = R.drawable.mainmenu_starticon_tree_roll;
					else
						imgId = R.drawable.mainmenu_starticon_tree;
					break;

				case R.id.main_rowAbout:
					img = (ImageView)findViewById(R.id.main_img_starticon_pelbeza);
					txtTopic = (TextView)findViewById(R.id.main_txt_about);
					txtContent = (TextView)findViewById(R.id.main_txt_aboutdetail);

					if( isDown )
						imgId = R.drawable.mainmenu_starticon_pelbeza_roll;
					else
						imgId = R.drawable.mainmenu_starticon_pelbeza;
					break;

				case R.id.main_rowMistakes:
					img = (ImageView)findViewById(R.id.main_img_starticon_bug);
					txtTopic = (TextView)findViewById(R.id.main_txt_mistakes);
					txtContent = (TextView)findViewById(R.id.main_txt_mistakesstate);

					if( isDown )
						imgId = R.drawable.mainmenu_starticon_bug_roll;
					else
						imgId = R.drawable.mainmenu_starticon_bug;
					break;


				case R.id.main_rowContinueCourse:
					img = (ImageView)findViewById(R.id.main_img_starticon_bird);
					txtTopic = (TextView)findViewById(R.id.main_txt_continuecourse);
					txtContent = (TextView)findViewById(R.id.main_txt_coursestate);

					if( isDown )
						imgId = R.drawable.mainmenu_starticon_bird_roll;
					else
						imgId = R.drawable.mainmenu_starticon_bird;
					break;
			}

			if( isDown ) {
				// Each row is cast to LinearLayout, so the layout must declare the four rows as
				// LinearLayouts.
				final LinearLayout row = (LinearLayout)view;
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_item_gradient));
				txtTopic.setTextColor(getResources().getColor(R.color.background_color));
				txtContent.setTextColor(getResources().getColor(R.color.background_color));


			}

			// Navigation happens on release, after the pressed colours are undone.
			if( !isDown ) {
				final LinearLayout row = (LinearLayout)view;
				row.setBackgroundColor(getResources().getColor(R.color.background_color));
				txtTopic.setTextColor(getResources().getColor(R.color.black));
				txtContent.setTextColor(getResources().getColor(R.color.header_start));

				Intent i = null;

			switch(rowId) {
				case R.id.main_rowCurseSelection:
					i = new Intent(MainActivity.this, CourseSelectionActivity.class);
					startActivity(i);
					break;

				case R.id.main_rowAbout:
				{
						// The web view gets both a remote URL and a local asset path built from
						// the interface language. For a language code "fr" the asset is
						// about_fr.html. The title is passed as a string resource id.
						i = new Intent(MainActivity.this, WebViewActivity.class);
						String lang = PelbezaApplication.getInstance().getInterfaceLanguage();
						final String localUrl = String.format("file:///android_asset/About/about_%s.html", lang);
						final String url = String.format("http://www.language-course.example/%s/mobile/about", lang);
						i.putExtra("url", url);
						i.putExtra("localUrl", localUrl);
						i.putExtra("title", R.string.About);

					startActivity(i);
					break;
				}


				case R.id.main_rowMistakes:
					// With no recorded mistakes the row only un-highlights and opens nothing.
					if( ProgressManager.getInstance().getMistakeCount() > 0 ) {
						i = new Intent(MainActivity.this, MistakesActivity.class);
						startActivity(i);
					}
					break;

				case R.id.main_rowContinueCourse:
					final ProgressManager man = ProgressManager.getInstance();
					Unit nextUnit = null;
					// A just-finished course, a fresh start or a full unlock all send the user to
					// course selection. Otherwise the next available unit after the last completed
					// one is looked up in lastCourse. A null result also goes to selection. A
					// locked unit opens that course's catalog, and an open unit opens its overview
					// with both cid and uid. The two catalog and overview paths set lastCourse as
					// the session's current course first.
					if( courseFinished || notStarted || man.hasUnlockedAllCourses() ) {
						i = new Intent(MainActivity.this, CourseSelectionActivity.class);
					} else {
						final String lastComplete = man.getLastCompletedUnit();
						nextUnit = man.findAvailableUnit(lastCourse, lastComplete);
						if( nextUnit == null ) {
							i = new Intent(MainActivity.this, CourseSelectionActivity.class);
						} else {
							final CourseManager man2 = CourseManager.getInstance();
							// a locked unit leads to the course catalog instead of the unit itself
							if(man2.isUnitLocked(nextUnit)) {
								ExerciseSession.setCurrentCourse(lastCourse);
								i = new Intent(MainActivity.this, CourseCatalogActivity.class);
								i.putExtra("cid", lastCourse.cid);
							} else {
								ExerciseSession.setCurrentCourse(lastCourse);
								i = new Intent(MainActivity.this, UnitOverviewActivity.class);
								i.putExtra("cid", lastCourse.cid);
								i.putExtra("uid", nextUnit.uid);
							}
						}
					}

					startActivity(i);
					break;

			}

			}

			// The icon is swapped last, so on release the normal icon returns even after the new
			// screen has been started.
			img.setImageDrawable(getResources().getDrawable(imgId));
		}

		return true;
	}


	@Override
	public void onClick(final View view) {
		Intent i;

		// Only the login button is registered with this listener.
		switch(view.getId()) {
			case R.id.main_btn_login:
				i = new Intent(MainActivity.this, LoginActivity.class);
		    	startActivity(i);
		    	break;
		}
	}

}
