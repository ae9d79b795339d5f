/*
 * Runs one listening exercise: three entities appear as pictures with native phrases on buttons,
 * the correct entity's audio plays, and the user picks the matching answer. onCreate binds the
 * pictures and progress dots and marks the current session position white. onStart reloads the
 * current Exercise1 from ExerciseSession and, if it is still InProgress, wires the buttons and
 * speaker for answering; otherwise it paints the stored user choice red and the correct one green
 * and attaches swipe handling. onClick grades a pick and sets the exercise to Passed or Failed. It
 * also adds or removes a mistake in ProgressManager, locks the buttons and schedules
 * ExerciseType1DelayTask after two seconds. Because the choice and state live on the session's
 * exercise object, returning to this screen shows the graded result.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Exercise.State;
import com.pelbeza.android.data.Exercise1;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.util.ActivitySwipeListener;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.PelbezaUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * Hears audio in target language and has to pick the appropriate image
 */
public class ExerciseType1Activity extends Activity implements OnClickListener {
    private Exercise1 exercise;
    /**
     * The order of these ids fixes a shared position: button i, image i and
     * exercise.mEntities.get(i) all refer to the same answer.
     */
    private int[] answerButtonIds = { R.id.exercise1_btn_answer1, R.id.exercise1_btn_answer2, R.id.exercise1_btn_answer3 };
    private Button[] answerButtons = new Button[answerButtonIds.length];
    private ImageView[] answerImages = new ImageView[answerButtonIds.length];
    private ImageView speakerImage;
    /**
     * Position of the correct entity in mEntities, recomputed on every click and used to paint
     * that answer green.
     */
    private int correctIndex;
    
    GestureDetector gestureDetector;
	View.OnTouchListener touchListener;

    /**
     * Ten progress dots, so ExerciseSession.getExerciseIndex must be between 0 and 9 for the
     * progressImages lookup in onCreate.
     */
    private int[] progressIds = { 
    	R.id.exercise1_img_progress1, R.id.exercise1_img_progress2, R.id.exercise1_img_progress3, R.id.exercise1_img_progress4,
	R.id.exercise1_img_progress5, R.id.exercise1_img_progress6, R.id.exercise1_img_progress7, R.id.exercise1_img_progress8,
	R.id.exercise1_img_progress9, R.id.exercise1_img_progress10 };
    private ImageView[] progressImages = new ImageView[progressIds.length];

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.exercise_type1_long);
	
	TextView titleText = (TextView) findViewById(R.id.header_review_txt_pagename);
	titleText.setText(getResources().getString(R.string.ChooseAnswer));
	
	answerImages[0] = (ImageView) findViewById(R.id.exercise1_img_image1);
	answerImages[1] = (ImageView) findViewById(R.id.exercise1_img_image2);
	answerImages[2] = (ImageView) findViewById(R.id.exercise1_img_image3);
	for (int i = 0; i < progressIds.length; i++) {
	    progressImages[i] = (ImageView) findViewById(progressIds[i]);
	}
	progressImages[ExerciseSession.getExerciseIndex()].setImageDrawable(getResources().getDrawable(
		R.drawable.exercise_progress_white));
    }

    @Override
    public void onStart() {
	super.onStart();
	FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
	
	// The exercise is re-read from the session on every start. A null exercise is reported as a
	// Flurry event and closes the screen.
	this.exercise = (Exercise1) ExerciseSession.getCurrentExercise();
	if (this.exercise == null) {
	    Map<String, String> map = new HashMap<String, String>();
		map.put("exceptionInfo", "mExercise=null");
		FlurryAgent.logEvent("EXCEPTION_EXERCISE_TYPE1", map);
		finish();
		return;
	}
	
	// Only the non-B variant shows the correct phrase as text; in type B the user must rely on the
	// audio alone.
	if (!exercise.isTypeB) {
	    // Case A
	    TextView correctPhrasesNative = (TextView) findViewById(R.id.exercise1_txt_entity_phraseNative);
	    correctPhrasesNative.setText(exercise.correctEntity.phrase);
	}
	for (int i = 0; i < answerButtonIds.length; i++) {
	    // Entity i fills image i and button i, so the exercise needs at least three entities.
	    Entity entity = exercise.mEntities.get(i);
	    answerImages[i].setImageBitmap(PelbezaUtils.roundCornersLarge(this,
		    CourseFiles.loadUnitBitmap(this, entity.unit, entity.image)));
	    answerButtons[i] = (Button) findViewById(answerButtonIds[i]);
	    // The button's tag holds the entity itself; findAnswerIndex and the grading in onClick
	    // compare tags by reference, not by content.
	    answerButtons[i].setTag(entity);
	    answerButtons[i].setText(entity.phraseNative);
	    // Click listeners are attached here only while answering; the review branch below attaches
	    // its own.
	    if (exercise.state == State.InProgress) {
		answerButtons[i].setOnClickListener(this);
	    }
	}
	
	if (exercise.state == State.InProgress) {
	    this.speakerImage = (ImageView) findViewById(R.id.exercise1_img_speeker);
	    this.speakerImage.setOnClickListener(this);
	    // Play sound when starting exercise only if user is answering
	    AudioPlayer.playUnit(this, exercise.correctEntity.unit, exercise.correctEntity.phraseAudio);
	} else {
	    // The user's choice is painted red before the correct answer is painted green, so when
	    // both are the same entity (a correct past answer) the cell ends up green.
	    int indexUser = findAnswerIndex(exercise.selectedUserAnswer);
	    ((LinearLayout) answerButtons[indexUser].getParent()).setBackgroundResource(R.drawable.rounded_rectangle_red);
	    answerImages[indexUser].setBackgroundResource( R.drawable.rounded_rectangle_red);
	    ((LinearLayout)answerImages[indexUser].getParent()).setBackgroundResource( R.drawable.rounded_rectangle_red);
	    int indexCorrect = findAnswerIndex(exercise.correctEntity);
	    ((LinearLayout) answerButtons[indexCorrect].getParent()).setBackgroundResource(R.drawable.rounded_rectangle_green);
	    answerImages[indexCorrect].setBackgroundResource( R.drawable.rounded_rectangle_green);
	    ((LinearLayout)answerImages[indexCorrect].getParent()).setBackgroundResource( R.drawable.rounded_rectangle_green);
	    
	    // In review mode the root, buttons and pictures get the touch listener and a click
	    // listener, while gestureDetector is kept in a package-visible field.
	    gestureDetector = new GestureDetector(new ActivitySwipeListener(this));
		touchListener = new ExerciseType1TouchListener(this);
		
		View view = findViewById(R.id.exercise1_ll_root);
		view.setOnClickListener(this);
		view.setOnTouchListener(touchListener);
		for (int i = 0; i < answerButtonIds.length; i++) {
			answerButtons[i].setOnClickListener(this);
			answerButtons[i].setOnTouchListener(touchListener);
			answerImages[i].setOnClickListener(this);
			answerImages[i].setOnTouchListener(touchListener);
		}
	    // This runs after the listeners above because setOnClickListener makes a view clickable
	    // again.
	    disableAnswerButtons();
	}
	
    }
    
    @Override
    public void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
    }

    /* Find corresponding button index according to Entity of this button */
    private int findAnswerIndex(Entity entity) {
	for (int i = 0; i < answerButtonIds.length; i++) {
	    // Reference comparison on the tag; -1 means no button carries that entity.
	    if (answerButtons[i].getTag() == entity) {
		return i;
	    }
	}
	return -1;
    }

    @Override
    public void onClick(View v) {
	
	// Clicks do nothing once the exercise is Passed or Failed, so review-mode taps and any click
	// after grading are ignored here.
	if (exercise.state == State.InProgress) {
	    
		boolean speakerClick = false;
		int index = 0;
		
		// Valid as a button position because button i was filled from mEntities.get(i) in onStart.
		correctIndex = exercise.mEntities.indexOf(exercise.correctEntity);
	
	    switch (v.getId()) {
	    case R.id.exercise1_btn_answer1:
		exercise.selectedUserAnswer = (Entity)v.getTag();
	    	index = 0;
	    	break;
	    case R.id.exercise1_btn_answer2:
	    	exercise.selectedUserAnswer = (Entity)v.getTag();
	    	index = 1;
		    break;
	    case R.id.exercise1_btn_answer3:
	    	exercise.selectedUserAnswer = (Entity)v.getTag();
	    	index = 2;
		    break;
	    case R.id.exercise1_img_speeker:
	    	// play sound 
	    	AudioPlayer.playUnit(this, exercise.correctEntity.unit, exercise.correctEntity.phraseAudio);
	    	speakerClick = true;
	    	break;
	    }
	
	    // A speaker tap only replays the audio and never grades, so it can be pressed any number
	    // of times.
	    if(!speakerClick) {
	    	 
		    // Correct means the picked entity is the very same object as correctEntity.
		    boolean isCorrectAnswer = (exercise.selectedUserAnswer == exercise.correctEntity);
		    if (!isCorrectAnswer) {
			((LinearLayout) answerButtons[index].getParent()).setBackgroundResource(R.drawable.rounded_rectangle_red);
		    	answerImages[index].setBackgroundResource( R.drawable.rounded_rectangle_red);
		    	((LinearLayout)answerImages[index].getParent()).setBackgroundResource( R.drawable.rounded_rectangle_red);
		    	exercise.state = State.Failed;
		    	// play failed sound
				AudioPlayer.playResource(this, R.raw.wrong_v4);
				// record a mistake for this entity
				ProgressManager.getInstance().addMistake(exercise.correctEntity);
		    } else {
		    	exercise.state = State.Passed;
		    	// play the completed sound
				AudioPlayer.playResource(this, R.raw.right_v3);
				// he solved it correct, remove it from the mistakes.
				ProgressManager.getInstance().removeMistake(exercise.correctEntity);
		    }
		    ((LinearLayout) answerButtons[correctIndex].getParent()).setBackgroundResource(R.drawable.rounded_rectangle_green);
		    answerImages[correctIndex].setBackgroundResource( R.drawable.rounded_rectangle_green);
    		((LinearLayout)answerImages[correctIndex].getParent()).setBackgroundResource( R.drawable.rounded_rectangle_green);
    		
	    	// setClickable(false) keeps the listeners attached, but the state is no longer
	    	// InProgress, so any later click returns at the state check.
	    	disableAnswerButtons();
	    
			// Completed answering question, stop listening to clicks
	    	// Wait 2 seconds.
			Timer timer = new Timer();
			// A new Timer is created per answer, and the task runs on that Timer's background
			// thread, not on the UI thread.
			timer.schedule(new ExerciseType1DelayTask(this), 2000);
	    }

	} 

    }

    private void disableAnswerButtons() {
    	for (int i = 0; i < answerButtonIds.length; i++) {
    	    answerButtons[i].setClickable(false);
    	}
    }
}
