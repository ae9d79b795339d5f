/*
 * Shows the outcome of the three dialog questions and hands out the reward for a first full pass.
 * onCreate reads the course and unit from the intent, lists each question from ExerciseSession in
 * green if its state is Passed and in red otherwise, and plays a right or wrong sound. On a full
 * pass it marks the unit's Dialogue exercise completed in ProgressManager, but only if it was not
 * already, and grants berries. The two buttons open DialogActivity again or UnitOverviewActivity,
 * both passed the same cid and uid extras.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.DialogExercise;
import com.pelbeza.android.data.DialogExercise.State;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.util.BerryToast;
import com.flurry.android.FlurryAgent;

public class DialogResultActivity extends Activity implements OnClickListener  {

    private Course course;
    private Unit unit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.dialog_result);
	
	String uid = getIntent().getStringExtra("uid");
	// The course comes from the "cid" extra and the unit is looked up inside it by the "uid"
	// extra, the same pair of extras this screen sends on when a button is pressed.
	course = ExerciseSession.getCourseById(getIntent().getStringExtra("cid"));
	unit = course.findUnit(uid);
	
	TextView titleText = (TextView) findViewById(R.id.header_dialogue_txt_pagename);
	titleText.setText(getString(R.string.result));

	findViewById(R.id.dialog_result_btn_again).setOnClickListener(this);
	findViewById(R.id.dialog_result_btn_continue).setOnClickListener(this);

	TextView questions[] = {
	    (TextView) findViewById(R.id.dialog_result_txt_question1),
	    (TextView) findViewById(R.id.dialog_result_txt_question2),
	    (TextView) findViewById(R.id.dialog_result_txt_question3) };

	// The flag starts true and any question whose state is anything other than Passed clears it,
	// so one unanswered or wrong question blocks the reward.
	boolean allAnswersCorrect = true;
	for(int i=0;i<questions.length;i++) {		
		// Indexes 0 to 2 are the same session exercises that DialogQuestionActivity walked
		// through.
		DialogExercise exercisePart = ExerciseSession.getDialogExercise(i);
		questions[i].setText(exercisePart.mquestion);
		
		if(exercisePart.state==State.Passed) {
		    questions[i].setTextColor(getResources().getColor(R.color.green));
		}
		else {
		    questions[i].setTextColor(getResources().getColor(R.color.red));
			allAnswersCorrect = false;		    
		}
	}

	if (allAnswersCorrect) {
	    AudioPlayer.playResource(this, R.raw.right_v3);
	    // The reward is granted only the first time the Dialogue exercise of this unit is
	    // completed; a later full pass only plays the sound.
	    if (!ProgressManager.getInstance().isExerciseCompleted(unit.uid, UnitSubType.Dialogue)) {
		    // The exercise is marked completed before isUnitCompleted is asked, so this dialogue
		    // counts toward the unit check just below.
		    ProgressManager.getInstance().markExerciseCompleted(unit.uid, UnitSubType.Dialogue);
		    // Reward arithmetic: a base of 5 berries, plus 20 if this completes the unit, plus
		    // 1000 if unlockCourse returns true; for example, finishing the unit without an unlock
		    // gives 25, and finishing it with one gives 1025.
		    int berriesEarned = 5;
		    if (ProgressManager.getInstance().isUnitCompleted(unit.uid)) {
		    	berriesEarned += 20;
		    }
		    // The course id is taken from the unit's own course reference, not from the course
		    // field read from the intent.
		    if (ProgressManager.getInstance().unlockCourse(unit.course.cid)) {
				berriesEarned += 1000;
			}
			//Show toast about berry reward
			BerryToast.showBerryToast(this, berriesEarned);	
			// The toast and the stored total use the same berriesEarned value, so the amount shown
			// matches the amount added.
			ProgressManager.getInstance().addBerries(berriesEarned);
		    
		}
	} else {
	    AudioPlayer.playResource(this, R.raw.wrong_v4);
	}
    }

    @Override
    public void onStart() {
	super.onStart();
	FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
    }

    @Override
    public void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
    }

    @Override
    public void onClick(View v) {
    
	switch(v.getId()) { 
    	case R.id.dialog_result_btn_again:
    	    // Again and continue both start a new activity with the same cid and uid extras; this
    	    // screen does not finish itself.
    	    Intent intentAgain = new Intent(this, DialogActivity.class);
    	    intentAgain.putExtra("cid", course.cid);
    	    intentAgain.putExtra("uid", unit.uid);
    	    startActivity(intentAgain);
    	    break;
    	case R.id.dialog_result_btn_continue:
    	    Intent intentContinue = new Intent(this, UnitOverviewActivity.class);
    	    intentContinue.putExtra("cid", course.cid);
    	    intentContinue.putExtra("uid", unit.uid);
    	    startActivity(intentContinue);
    	    break;
    	}
    }
}
