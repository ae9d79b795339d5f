/*
 * Builds a sentence by drag and drop: the key phrase's words appear as tiles in shuffled order
 * under the entity's image, and each tile dropped inside the result box's vertical band is checked
 * against the next expected word. A correct word hides its tile and is added to the result text. A
 * wrong word lights a red bulb, animates back to its start and locks dragging until enableDragging
 * is called. The third mistake fails the exercise and adds a mistake in ProgressManager; placing
 * every word passes it and removes the mistake. Both outcomes redraw the native phrase as fixed
 * tiles, show the key phrase in the box and schedule ExerciseType2DelayTask after two seconds.
 * When the screen starts on an exercise that is already graded, it goes straight to that review
 * layout with swipe handling.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeza.android.data.Exercise.State;
import com.pelbeza.android.data.Exercise2;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.util.ActivitySwipeListener;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.ExerciseTextView;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;

/**
 * The words of the key phrase are shown in shuffled order; the user drags
 * them one by one, in the right order, onto the result area.
 */
public class ExerciseType2Activity extends Activity implements
		OnClickListener, OnTouchListener {

	/**
	 * Left and top of the tile when its drag began, used to snap it back or animate it home.
	 */
	int startX, startY;
	private View.OnTouchListener touchListener;

	/**
	 * The tile being dragged; null when no drag is active, set on ACTION_DOWN and cleared on
	 * ACTION_UP.
	 */
	private View draggedView;
	/**
	 * Turned off while a wrong tile animates back; onTouch ignores every event until
	 * enableDragging turns it on again.
	 */
	private boolean dragEnabled = true;
	/**
	 * wordIndex is the position in words of the next word the user must drop; score is reset and
	 * raised in step with it.
	 */
	private int wordIndex, score;
	/**
	 * The phrase's words in correct order; only a copy is shuffled for display, so this array
	 * stays the answer key.
	 */
	private String[] words;
	private TextView resultText;
	private View resultRectangle;
   
    private Exercise2 exercise;   
    
    GestureDetector gestureDetector;
   
    private int[] progressIds = { 
    	R.id.exercise1_img_progress1, R.id.exercise1_img_progress2, R.id.exercise1_img_progress3, R.id.exercise1_img_progress4,
	R.id.exercise1_img_progress5, R.id.exercise1_img_progress6, R.id.exercise1_img_progress7, R.id.exercise1_img_progress8,
	R.id.exercise1_img_progress9, R.id.exercise1_img_progress10 };
    private ImageView[] progressImages = new ImageView[progressIds.length];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.exercise_type2);
		
		TextView titleText = (TextView) findViewById(R.id.header_review_txt_pagename);
		titleText.setText(getResources().getString(R.string.BuildSentence));
		
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
		
		for (int i = 0; i < progressIds.length; i++) {
		    progressImages[i] = (ImageView) findViewById(progressIds[i]);
		}
		// The session index must be between 0 and 9, the range of the ten progress dots.
		progressImages[ExerciseSession.getExerciseIndex()].setImageDrawable(getResources().getDrawable(R.drawable.exercise_progress_white));
		
		// The exercise is read again from the session on every start, so a graded state set
		// earlier is picked up here.
		this.exercise = (Exercise2) ExerciseSession.getCurrentExercise();

		ImageView exerciseImage = (ImageView) findViewById(R.id.exercise2_img_image);
		exerciseImage.setImageBitmap(PelbezaUtils.roundCornersLarge(this, CourseFiles.loadUnitBitmap(this,
				exercise.mEntities.get(0).unit, exercise.mEntities.get(0).image)));
		// resultText and resultRectangle are looked up by the same id, so the built sentence is
		// written onto the view whose background shows red or green.
		resultText = (TextView) findViewById(R.id.exercise2_view_result_rectangle);
		resultRectangle = findViewById(R.id.exercise2_view_result_rectangle);
		// While answering, the key phrase is shown as shuffled draggable tiles; otherwise the
		// native phrase is shown as fixed tiles and the key phrase fills the colored box.
		if (exercise.state == State.InProgress) {
			showWords(exercise.keyphrase, true);
		} else {
			showWords(exercise.keyphraseNative, false);
			resultText.setText(exercise.keyphrase);
			if (exercise.state == State.Failed) {
					resultRectangle.setBackgroundDrawable(getResources().getDrawable(R.drawable.red_rectangle));
			} else {
					resultRectangle.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_rectangle));
			}
			
			gestureDetector = new GestureDetector(new ActivitySwipeListener(this));
			touchListener = new ExerciseType2TouchListener(this);
			
			View view = findViewById(R.id.exercise2_ll_root);
			view.setOnClickListener(this);
			view.setOnTouchListener(touchListener);
			
			view = findViewById(R.id.exercise2_img_image);
			view.setOnClickListener(this);
			view.setOnTouchListener(touchListener);
			
			view = findViewById(R.id.exercise2_view_result_rectangle);
			view.setOnClickListener(this);
			view.setOnTouchListener(touchListener);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void showWords(String sentence, boolean shuffle) {
		// The score restarts at 10 on every call and gains 100 per correct word, so a 4-word
		// phrase finishes at 410. The word index, the result text and the tiles of an earlier call
		// start over too.
		score = 10;
		wordIndex = 0;
		resultText.setText("");
		// The phrase is split on single spaces, so each space-separated word becomes one tile that
		// must be dropped in this order.
		words = sentence.split(" ");
		ArrayList<String> shuffledWords = new ArrayList<String>(words.length);
		for (int i = 0; i < words.length; i++) {
			shuffledWords.add(words[i]);
		}
		if (shuffle) {
			Collections.shuffle(shuffledWords);
		}

		RelativeLayout wordsContainer = (RelativeLayout) this.findViewById(R.id.exercise2_rl_words_layout);
		// Removal runs from the last child down so that removing one does not shift the indexes
		// still to be visited; only word tiles are removed, so the box and other children stay.
		for (int i = wordsContainer.getChildCount() - 1; i >= 0; i--) {
			if (wordsContainer.getChildAt(i) instanceof ExerciseTextView) {
				wordsContainer.removeViewAt(i);
			}
		}
		// Tile layout at density 1 on a 480 px screen: rightMax is 180, so tiles sit at left 10,
		// 105 and 200, and the tile at 200 pushes the next one to a new row 35 px lower at left
		// 10.
		int currentLeft = PelbezaUtils.dpToPx(this, 10);
		int currentTop = PelbezaUtils.dpToPx(this, 10);
		int padding = PelbezaUtils.dpToPx(this, 5);
		int firstPadding = currentLeft;
		int rowHeight = PelbezaUtils.dpToPx(this, 35);
		int wordWidth = PelbezaUtils.dpToPx(this, 90);
		int screenW = this.getResources().getDisplayMetrics().widthPixels;
		int rightMax = screenW - PelbezaUtils.dpToPx(this, 300);
		for (String word : shuffledWords) {
			ExerciseTextView wordView = new ExerciseTextView(this);
			wordView.setText(word);
			wordView.setTextAppearance(this, R.style.Pelbeza_whiteTextSmall);
			wordView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shared_button_blue));
			// Only shuffled tiles can be dragged; the fixed tiles of the review layout get no
			// touch listener.
			if (shuffle) {
				wordView.setOnTouchListener(this);
			}

			wordView.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			// The view is added before its layout params are read, because the RelativeLayout
			// supplies RelativeLayout.LayoutParams on addView, which the cast below needs.
			wordsContainer.addView(wordView);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) wordView
					.getLayoutParams();
			params.setMargins(currentLeft, currentTop, 0, 0);
			params.width = wordWidth;

			// The overflow test comes after the tile is placed, so a tile may start past rightMax
			// and the wrap only affects the next one.
			if (currentLeft < rightMax) {
				currentLeft += wordWidth + padding;
			} else {
				currentTop += rowHeight;
				currentLeft = firstPadding;
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (dragEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Only the first ACTION_DOWN of a drag records the start position; the case then
				// falls through so the tile also jumps to the finger.
				if (draggedView == null) {
					startX = view.getLeft();
					startY = view.getTop();
					draggedView = view;
				}
				// fall through: also move the view to the touch point
			}

			case MotionEvent.ACTION_MOVE: {
				if (draggedView != null) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (view)
							.getLayoutParams();
					// The new margins center the tile under the finger; for example, a tile at
					// left 100 and 90 px wide touched at x 60 moves to left 115.
					params.setMargins((int) (view.getLeft() + event.getX() - view.getWidth() / 2), (int) (view.getTop()
						+ event.getY() - view.getHeight() / 2), 0, 0);
					view.setLayoutParams(params);
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (draggedView != null) {
					// Only the vertical position is tested: a tile dropped above or below the
					// result box goes back to its start with no mistake counted.
					if (view.getTop() < resultRectangle.getTop()
							| view.getTop() > (resultRectangle.getTop() + resultRectangle
									.getHeight())) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view
								.getLayoutParams();
						params.setMargins(startX, startY, 0, 0);
						view.setLayoutParams(params);
					} else if (!((TextView) view).getText().equals(
							words[wordIndex])) {
						ImageView badge = null;
						// The bulb is chosen from the mistake count before it is raised, so
						// mistakes 0, 1 and 2 light bulbs 1, 2 and 3, and any later count lights
						// none.
						switch (exercise.mistakes) {
						case 0:
							badge = (ImageView) this
									.findViewById(R.id.exercise2_img_graybulb1);
							break;
						case 1:
							badge = (ImageView) this
									.findViewById(R.id.exercise2_img_graybulb2);
							break;
						case 2:
							badge = (ImageView) this
									.findViewById(R.id.exercise2_img_graybulb3);
							break;
						}
						if (badge != null) {
							badge.setImageDrawable(getResources().getDrawable(
									R.drawable.review_redbulb));
						}

						// move the word back
						float x = 0.0f - (view.getLeft() - startX);
						float y = 0.0f - (view.getTop() - startY);
						TranslateAnimation animation = new TranslateAnimation(0, x, 0, y);
						animation.setDuration(1000);
						animation.setAnimationListener(new ExerciseType2AnimationListener(this, view));
						dragEnabled = false;
						view.startAnimation(animation);

						exercise.mistakes++;
						// The count goes from 2 to 3 on the third wrong drop, which makes the
						// exercise Failed.
						if (exercise.mistakes > 2) {
							exercise.state = State.Failed;
						}
						// The check for exactly three mistakes limits the fail handling to that
						// single transition; after it the tiles are redrawn without touch
						// listeners.
						if (exercise.state == State.Failed
								&& exercise.mistakes == 3) {
								resultRectangle .setBackgroundDrawable(getResources().getDrawable(R.drawable.red_rectangle));
								AudioPlayer.playResource(this, R.raw.wrong_v4);
								ProgressManager.getInstance().addMistake(exercise.mEntities.get(0));
								// showWords clears the result text, so the key phrase has to be
								// set after it, on the next line.
								showWords(exercise.keyphraseNative, false);
								resultText.setText(exercise.keyphrase);
								scheduleFinish();
						}
					} else {

						// The tile's listener is removed and the tile is hidden so it cannot be
						// dropped twice; each word is added with a leading space, so two words
						// give " Je suis".
						wordIndex++;
						score = score + 100;
						view.setOnTouchListener(null);
						view.setVisibility(View.INVISIBLE);
						AudioPlayer.playResource(this, R.raw.pop);
						TextView wordText = (TextView) view;
						resultText.setText(resultText.getText() + " "
								+ wordText.getText());

						// Every word has been placed in order once wordIndex reaches the number of
						// words.
						if (wordIndex == words.length) {
								resultRectangle .setBackgroundDrawable(getResources().getDrawable(R.drawable.green_rectangle));
								exercise.state = State.Passed;
								AudioPlayer.playResource(this,R.raw.right_v3);
								ProgressManager.getInstance().removeMistake(exercise.mEntities.get(0));
								showWords(exercise.keyphraseNative, false);
								resultText.setText(exercise.keyphrase);
								scheduleFinish();
						}
					}
					// Any drop ends the drag, including one that snapped back without counting, so
					// the next ACTION_DOWN records a fresh start.
					draggedView = null;
				}
				break;
			}
			}
		}

		// Returning true consumes every event, including those ignored while dragging is locked,
		// so the tile keeps receiving the move and up events of its gesture.
		return true;
	}

	/**
	 * A new Timer per finish; the delay task runs on that Timer's background thread two seconds
	 * later.
	 */
	private void scheduleFinish() {
		Timer timer = new Timer();
		ExerciseType2DelayTask task = new ExerciseType2DelayTask(this);
		timer.schedule(task, 2000);
	}

	/**
	 * Public entry that lifts the lock set when a wrong tile starts animating back.
	 */
	public final void enableDragging() {
		dragEnabled = true;
	}

	/**
	 * The review-mode root, image and result box register this as their click listener; taps on
	 * them do nothing, and gestures go to touchListener.
	 */
	@Override
	public void onClick(View v) {
		
		// Do Nothing
		
	}
}
