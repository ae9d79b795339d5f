/*
 * Shows the three dialog questions one at a time in a single screen, each with three answers.
 * onCreate reads the course id, unit id and start index from the intent and loads the exercise for
 * that index from ExerciseSession. A click on an answer stores its text on the exercise, evaluates
 * it, locks the answers, plays a pop sound and schedules DialogPageTimerTask with the clicked
 * view. showNextPage either loads the next exercise into the same views or, after the third
 * question, opens DialogResultActivity with the course and unit ids.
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
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.flurry.android.FlurryAgent;

import java.util.Timer;

public class DialogQuestionActivity extends Activity implements
	OnClickListener {

    /**
     * Exercise of the question on screen, taken from ExerciseSession by questionIndex and replaced
     * each time showNextPage moves on.
     */
    private DialogExercise exercise;
    /**
     * Zero-based position of the current question; 2 is the last one, and the user sees it plus
     * one.
     */
    private int questionIndex;
    private Course course;
    private Unit unit;
    
    private TextView answer1View;
    private TextView answer2View;
    private TextView answer3View;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.dialog_question);

	String uid = getIntent().getStringExtra("uid");
	String cid = getIntent().getStringExtra("cid");
	// Without a "qidx" extra the screen starts at the first question, index 0.
	questionIndex = getIntent().getIntExtra("qidx", 0);

	course = ExerciseSession.getCourseById(cid);
	unit = course.findUnit(uid);
	exercise = ExerciseSession.getDialogExercise(questionIndex);
	// Only the exercise loaded here is set to InProgress; showNextPage loads later questions
	// without touching their state.
	exercise.state = State.InProgress;
		
	TextView titleText = (TextView) findViewById(R.id.header_dialogue_txt_pagename);
	titleText.setText(getString(R.string.ChooseAnswer));
	
	showQuestion();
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
    
    private void showQuestion() {
    TextView questionText = (TextView) findViewById(R.id.dialog_question_txt_question);
	// The question is numbered from one, so index 0 shows as "1. " before the question text.
	questionText.setText((questionIndex + 1) + ". " + exercise.mquestion);
		
	answer1View = (TextView) findViewById(R.id.dialog_question_txt_answer1);
	// The exercise must hold at least three answers, shown in list order in the three answer
	// views.
	answer1View.setText(exercise.mAnswers.get(0));
	answer1View.setOnClickListener(this);
	answer2View = (TextView) findViewById(R.id.dialog_question_txt_answer2);
    answer2View.setText(exercise.mAnswers.get(1));
    answer2View.setOnClickListener(this);
    answer3View = (TextView) findViewById(R.id.dialog_question_txt_answer3);
    answer3View.setText(exercise.mAnswers.get(2));
    answer3View.setOnClickListener(this);
    // The same three views are reused for every question, so clicks locked by the previous answer
    // are turned back on here.
    setAnswersClickable(true);
    }
    private void setAnswersClickable(boolean clickable) {
    answer1View.setClickable(clickable);
    answer2View.setClickable(clickable);
    answer3View.setClickable(clickable);
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()) {
    case R.id.dialog_question_txt_answer1:
    	case R.id.dialog_question_txt_answer2:
    	case R.id.dialog_question_txt_answer3:
	    
	    TextView pressed = (TextView)v;
	   	// The answer is kept as the text of the view that was pressed, so evaluateAnswer works
	   	// from text rather than from the answer's position.
	   	exercise.choosenAnswer = (String)pressed.getText();
	    exercise.evaluateAnswer();
	    
	    setAnswersClickable(false); // Disable further clicks while the answer is processed
		
		AudioPlayer.playResource(this, R.raw.pop);
		
		// Each answer creates its own Timer; java.util.Timer runs the task on a background thread
		// about 500 ms later, giving the pop sound time to play.
		Timer timer = new Timer();
		timer.schedule(new DialogPageTimerTask(this, v), 500);

	    break;
    }
    }
    
    public void showNextPage(View v) {
	// Index 2 is the third and last question, so the result screen opens; any lower index loads
	// the next exercise and redraws the same views.
	if (questionIndex == 2) {
	    Intent intent = new Intent(this, DialogResultActivity.class);
		intent.putExtra("cid", course.cid);
		intent.putExtra("uid", unit.uid);
	    startActivity(intent);
	} else {
	    questionIndex++;
	    exercise = ExerciseSession.getDialogExercise(questionIndex);
	    showQuestion();
	}
    }
}
