/*
 * Shows a unit's dialogue text, plays its audio, and leads on to DialogQuestionActivity at
 * question index 0. onCreate resolves the course and unit from the "cid" and "uid" extras, wraps
 * each of the unit's questions in a DialogExercise and stores the array in ExerciseSession.
 * Tapping the flag switches the title and text between the learning-language and native versions,
 * and the flag image follows. Tapping the speaker restarts the audio. Playback is stopped in
 * onPause, so no audio keeps playing once another screen covers this one.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.DialogExercise;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;
import com.flurry.android.FlurryAgent;

/**
 * Class for dialog activity
 */
public class DialogActivity extends Activity implements View.OnClickListener {
	
	private Unit unit;
	
	private Button btnStart;
	private ImageView imgSpeeker;
	private ImageView imgFlag;
	/**
	 * True while the native title and text are shown; it starts false in onCreate and each flag
	 * tap flips it.
	 */
	private boolean isNative;
	private TextView txtTopic;
	private TextView txtText;
	/**
	 * Both flag drawables are loaded once in onCreate, so a flag tap only swaps the image and
	 * never reloads resources.
	 */
	private Drawable learningFlag;
	private Drawable interfaceFlag;
	
	private Course course;

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.dialog);

		TextView txtHeaderDialogue = (TextView) (findViewById(R.id.header_dialogue_txt_pagename));
		txtHeaderDialogue.setText(getResources().getString(R.string.Dialogue));
		
		Intent intent = getIntent();
		String unitId = intent.getStringExtra("uid");
		
		course = ExerciseSession.getCourseById(intent.getStringExtra("cid"));
		unit = course.findUnit(unitId);

		// The array always has 3 slots, so the unit must have at most 3 questions; with fewer, the
		// trailing slots stay null.
		DialogExercise[] dialogExercises = new DialogExercise[3];
		for (int i=0; i<unit.questions.length; i++) {
			dialogExercises[i] = new DialogExercise(unit.questions[i]);
		}
		ExerciseSession.setDialogExercises(dialogExercises);

		btnStart = (Button)findViewById(R.id.dialog_btn_start);
		btnStart.setOnClickListener(this);

		imgSpeeker = (ImageView)findViewById(R.id.dialog_img_speeker);
		imgSpeeker.setOnClickListener(this);
		
        String interfaceLanguage = PelbezaApplication.getInstance().getInterfaceLanguage();
        interfaceFlag = getResources().getDrawable(PelbezaUtils.getFlagResource(interfaceLanguage));
        String learningLanguage =  PelbezaApplication.getInstance().getLearningLanguage();
        learningFlag = getResources().getDrawable(PelbezaUtils.getFlagResource(learningLanguage));
        
		imgFlag = (ImageView)findViewById(R.id.dialog_img_flag);
		imgFlag.setImageDrawable(learningFlag);
		imgFlag.setOnClickListener(this);
		
		this.isNative = false;
		
		txtTopic = (TextView)findViewById(R.id.dialog_txt_topic);
		txtText = (TextView)findViewById(R.id.dialog_txt_text);
		
		// The dialog is optional. Without one, the text views keep their layout contents and no
		// audio starts, a flag tap changes nothing and a speaker tap only stops playback.
		if(unit.dialog!=null){
			txtTopic.setText(unit.dialog.title);
			txtText.setText(doubleNewlines(unit.dialog.text));
			AudioPlayer.playUnit(this, unit, unit.dialog.audio);
		}
		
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

	@Override
	public void onPause() {
		super.onPause();
		// Runs whenever this screen loses the foreground, including after the start button opens
		// the question screen, so the dialogue audio does not continue there.
		AudioPlayer.stopPlayback();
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
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.dialog_img_flag :
			if(unit.dialog!=null){
				if(this.isNative){
					this.isNative=false;
					txtTopic.setText(unit.dialog.title);
					txtText.setText(doubleNewlines(unit.dialog.text));
					imgFlag.setImageDrawable(learningFlag);
				}
				else{
					this.isNative=true;
					txtTopic.setText(unit.dialog.titleNative);
					txtText.setText(doubleNewlines(unit.dialog.textNative));
					imgFlag.setImageDrawable(interfaceFlag);
				}
			}
			break;
		case R.id.dialog_img_speeker :
			// Any playback already running is stopped before the dialog audio is started again.
			AudioPlayer.stopPlayback();
			if(unit.dialog!=null)
				AudioPlayer.playUnit(this, unit, unit.dialog.audio);
			break;
		case R.id.dialog_btn_start :
			Intent intent = new Intent(this, DialogQuestionActivity.class);

			intent.putExtra("cid", course.cid);
			intent.putExtra("uid", unit.uid);
			// Index 0 makes the question sequence begin at the first question.
			intent.putExtra("qidx", 0);
			startActivity(intent);
			break;
		}
	}

	/**
	 * @param text The text to double all \n
	 * @return The text with every \n doubled
	 */
	private static String doubleNewlines(String text) {
		// Builds the result one character at a time, appending a second '\n' after each '\n'; for
		// example "a\nb" becomes "a\n\nb", so every line break shows as a blank line between
		// dialogue lines.
		String result = "";
		for (int i=0; i<text.length(); i++) {
			char ch = text.charAt(i);
			result += ch;
			if (ch == '\n')
				result += ch;
		}
		return result;
	}
	
}
