/*
 * Runs a drag-and-drop ordering exercise in which four word buttons showing native phrases are
 * dragged onto four phrase slots stacked between three divider lines. onStart binds the current
 * Exercise3 from ExerciseSession. It then either enables dragging or, for an exercise that is
 * already answered, colours the slots with the stored result. onTouch moves a button with the
 * finger and, on release, hands it to snapToSlot, which calls placeInSlot to record it in slots;
 * correctOrder judges the order once every slot is filled. touchEnabled, slots, downLeft and
 * downTop are shared by these steps, so touch is blocked while a swap animation runs.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Exercise;
import com.pelbeza.android.data.Exercise3;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.ActivitySwipeListener;
import com.pelbeza.android.util.PelbezaUtils;
import com.flurry.android.FlurryAgent;

import java.util.Timer;

public class ExerciseType3Activity
  extends Activity
  implements View.OnClickListener, View.OnTouchListener
{
  private Exercise3 exercise;
  /**
   * Set once all four slots hold a button, so the order is judged only once per onStart.
   */
  private boolean allSlotsFilled;
  /**
   * Left and top of the dragged button at ACTION_DOWN; a missed drop returns the button here, and
   * a displaced slot occupant is animated toward this point.
   */
  int downLeft;
  int downTop;
  GestureDetector gestureDetector;
  private View line1;
  private View line2;
  private View line3;
  private View.OnTouchListener touchListener;
  /**
   * Holds the button currently sitting in each phrase slot, by slot index, or null while that slot
   * is empty.
   */
  Button[] slots;
  /**
   * While false, onTouch consumes every event without moving anything; it is cleared during swaps
   * and after judging.
   */
  boolean touchEnabled = true;
  private TextView[] phraseViews;
  private int[] wordButtonIds = { R.id.exercise3_btn_word1, R.id.exercise3_btn_word2, R.id.exercise3_btn_word3, R.id.exercise3_btn_word4 };
  private int[] progressIds = { R.id.exercise1_img_progress1, R.id.exercise1_img_progress2, R.id.exercise1_img_progress3, R.id.exercise1_img_progress4, R.id.exercise1_img_progress5, R.id.exercise1_img_progress6, R.id.exercise1_img_progress7, R.id.exercise1_img_progress8, R.id.exercise1_img_progress9, R.id.exercise1_img_progress10 };
  /**
   * Filled in onCreate in the same order as progressIds, so index i is the marker for exercise i.
   */
  private ImageView[] progressImages = new ImageView[this.progressIds.length];
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.exercise_type3);
    ((TextView)findViewById(R.id.header_review_txt_pagename)).setText(getResources().getString(R.string.DragOver));
    // Collects the ten progress markers, then highlights the one for the current exercise;
    // getExerciseIndex must be below progressIds.length (10) or the array access fails.
    for (int i = 0;; i++)
    {
      if (i >= this.progressIds.length)
      {
        this.progressImages[ExerciseSession.getExerciseIndex()].setImageDrawable(getResources().getDrawable(R.drawable.exercise_progress_white));
        return;
      }
      this.progressImages[i] = ((ImageView)findViewById(this.progressIds[i]));
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
    this.allSlotsFilled = false;
    this.exercise = ((Exercise3)ExerciseSession.getCurrentExercise());
    // Each word button carries its Entity as its tag and shows phraseNative; correctOrder later
    // reads these tags back. Only exercises still in progress get the drag listener.
    for (int i = 0;; i++)
    {
      if (i >= this.wordButtonIds.length)
      {
        this.phraseViews = new TextView[4];
        this.phraseViews[0] = ((TextView)findViewById(R.id.exercise3_txt_phrase1));
        this.phraseViews[1] = ((TextView)findViewById(R.id.exercise3_txt_phrase2));
        this.phraseViews[2] = ((TextView)findViewById(R.id.exercise3_txt_phrase3));
        this.phraseViews[3] = ((TextView)findViewById(R.id.exercise3_txt_phrase4));
        // The phrase slots show the correct order, so both entity lists need at least four
        // entries.
        this.phraseViews[0].setText(this.exercise.correctOrderedEntities.get(0).phrase);
        this.phraseViews[1].setText(this.exercise.correctOrderedEntities.get(1).phrase);
        this.phraseViews[2].setText(this.exercise.correctOrderedEntities.get(2).phrase);
        this.phraseViews[3].setText(this.exercise.correctOrderedEntities.get(3).phrase);
        this.line1 = findViewById(R.id.exercise3_view_line1);
        this.line2 = findViewById(R.id.exercise3_view_line2);
        this.line3 = findViewById(R.id.exercise3_view_line3);
        this.slots = new Button[4];
        // In progress: return with dragging enabled; otherwise break out of the loop to show the
        // recorded result below.
        if (this.exercise.state != Exercise.State.InProgress) {
          break;
        }
        return;
      }
      Button button = (Button)findViewById(this.wordButtonIds[i]);
      if (this.exercise.state == Exercise.State.InProgress) {
        button.setOnTouchListener(this);
      }
      button.setTag(this.exercise.mEntities.get(i));
      button.setText(this.exercise.mEntities.get(i).phraseNative);
    }
    // Exercise already answered: show the result and react to swipes only
    findViewById(R.id.exercise3_ll_root).setOnClickListener(new ExerciseType3ClickListener(this));
    this.gestureDetector = new GestureDetector(new ActivitySwipeListener(this));
    this.touchListener = new ExerciseType3TouchListener(this);
    View root = findViewById(R.id.exercise3_ll_root);
    root.setOnClickListener(this);
    root.setOnTouchListener(this.touchListener);
    // checkAnswers compares the stored mEntities order with correctOrderedEntities and gives one
    // flag per slot, which picks green or red.
    Boolean[] results = this.exercise.checkAnswers();
    for (int j = 0;; j++)
    {
      if (j >= results.length)
      {
        // From here on, onTouch ignores all events and the word buttons no longer take clicks.
        disableWordButtons();
        this.touchEnabled = false;
        return;
      }
      if (results[j]) {
        this.phraseViews[j].setBackgroundDrawable(getResources().getDrawable(R.drawable.placeholder_green));
      } else {
        this.phraseViews[j].setBackgroundDrawable(getResources().getDrawable(R.drawable.placeholder_red));
      }
      this.phraseViews[j].setOnClickListener(this);
      this.phraseViews[j].setOnTouchListener(this.touchListener);
      View wordButton = findViewById(this.wordButtonIds[j]);
      wordButton.setOnClickListener(this);
      wordButton.setOnTouchListener(this.touchListener);
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    // Returning true still consumes the event, so a blocked touch is not passed on.
    if (!this.touchEnabled) {
      return true;
    }
    switch (event.getAction())
    {
    case MotionEvent.ACTION_DOWN: 
      this.downLeft = view.getLeft();
      this.downTop = view.getTop();
      return true;
    case MotionEvent.ACTION_UP: 
      // The single | evaluates all four slot tests without short-circuiting; the first slot has no
      // line above and the last has no line below. If none matched, the button goes back to its
      // ACTION_DOWN position.
      if (!(snapToSlot(view, this.phraseViews[0], null, this.line1, 0) | snapToSlot(view, this.phraseViews[1], this.line1, this.line2, 1) | snapToSlot(view, this.phraseViews[2], this.line2, this.line3, 2) | snapToSlot(view, this.phraseViews[3], this.line3, null, 3)))
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.setMargins(this.downLeft, this.downTop, 0, 0);
        view.setLayoutParams(params);
      }
      // A swap started by placeInSlot clears touchEnabled, so correctOrder is skipped for that
      // drop.
      if (this.touchEnabled) {
        correctOrder();
      }
      return true;
    case MotionEvent.ACTION_MOVE: 
      break;
    default: 
      return true;
    }
    // Drag: keep the button centred under the finger
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
    // getX and getY are relative to the view, so adding its left and top gives the finger position
    // in the parent, and subtracting half the size centres the button. Example: left 100, width 80
    // and touch x 50 give a new left margin of 100 + 50 - 40 = 110.
    params.setMargins((int)(view.getLeft() + event.getX() - view.getWidth() / 2), (int)(view.getTop() + event.getY() - view.getHeight() / 2), 0, 0);
    view.setLayoutParams(params);
    return true;
  }
  
  /**
   * Touch works again after a swap; once all four slots hold a word, the order is judged once and
   * touch stops.
   */
  final void correctOrder()
  {
    this.touchEnabled = true;
    if (this.allSlotsFilled) {
      return;
    }
    // Counts as filled only if no slot entry is null; the first empty slot ends the check.
    boolean filled = true;
    for (int i = 0; i < 4; i++) {
      if (this.slots[i] == null)
      {
        filled = false;
        break;
      }
    }
    this.allSlotsFilled = filled;
    if (this.allSlotsFilled)
    {
      // Every button gets the same horizontal shift, chosen so that slot 0's button ends 10 dp
      // from the left edge. With slot 0 at left 300 px and 10 dp = 20 px, the shift is -280 px,
      // and fillAfter keeps the buttons there.
      TranslateAnimation animation = new TranslateAnimation(0.0F, PelbezaUtils.dpToPx(this, 10) - this.slots[0].getLeft(), 0.0F, 0.0F);
      animation.setInterpolator(new LinearInterpolator());
      animation.setDuration(1000L);
      animation.setFillAfter(true);
      for (int j = 0; j < 4; j++)
      {
        this.slots[j].startAnimation(animation);
        // mEntities is rewritten in slot order from the button tags before checkAnswers judges it.
        this.exercise.mEntities.set(j, (Entity)this.slots[j].getTag());
      }
      Boolean[] results = this.exercise.checkAnswers();
      boolean failed = false;
      for (int k = 0; k < results.length; k++) {
        // Each slot updates the mistake record of the entity that belongs there, not of the one
        // the user placed.
        if (results[k])
        {
          this.phraseViews[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.placeholder_green));
          ProgressManager.getInstance().removeMistake(this.exercise.correctOrderedEntities.get(k));
        }
        else
        {
          failed = true;
          this.phraseViews[k].setBackgroundDrawable(getResources().getDrawable(R.drawable.placeholder_red));
          ProgressManager.getInstance().addMistake(this.exercise.correctOrderedEntities.get(k));
        }
      }
      // One wrong slot fails the whole exercise.
      if (failed)
      {
        this.exercise.state = Exercise.State.Failed;
        AudioPlayer.playResource(this, R.raw.wrong_v4);
      }
      else
      {
        this.exercise.state = Exercise.State.Passed;
        AudioPlayer.playResource(this, R.raw.right_v3);
      }
      // ExerciseType3DelayTask is scheduled two seconds out, and touch is switched off right
      // after, so onTouch accepts no further drags.
      new Timer().schedule(new ExerciseType3DelayTask(this), 2000L);
      this.touchEnabled = false;
    }
  }
  
  @Override
  public void onClick(View view) {}
  
  private void disableWordButtons()
  {
    for (int i = 0;; i++)
    {
      if (i >= this.wordButtonIds.length) {
        return;
      }
      ((Button)findViewById(this.wordButtonIds[i])).setClickable(false);
    }
  }
  
  // Snaps the dragged word onto the phrase slot when it was dropped between the slot's lines
  private boolean snapToSlot(View word, View slot, View lineAbove, View lineBelow, int index)
  {
    if (lineAbove == null) {
      // First slot: the button's top must be above line1, and its left must be greater than the
      // slot's left minus 50. With the slot at left 300, the button's left must exceed 250.
      if (word.getTop() < lineBelow.getTop() & word.getLeft() > -50 + slot.getLeft())
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)word.getLayoutParams();
        // The button snaps to the slot's exact position before being recorded.
        params.setMargins(slot.getLeft(), slot.getTop(), 0, 0);
        word.setLayoutParams(params);
        placeInSlot(word, index);
        AudioPlayer.playResource(this, R.raw.pop);
        return true;
      }
    }
    else if (lineBelow == null) {
      // Last slot: the button's top must be below line3, with the same horizontal test.
      if (!(word.getTop() > lineAbove.getTop() & word.getLeft() > -50 + slot.getLeft()))
      {
        return false;
      }
      else
      {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)word.getLayoutParams();
        params.setMargins(slot.getLeft(), slot.getTop(), 0, 0);
        word.setLayoutParams(params);
        placeInSlot(word, index);
        AudioPlayer.playResource(this, R.raw.pop);
        return true;
      }
    }
    else if ((word.getTop() > lineAbove.getTop()) & (word.getTop() < lineBelow.getTop()) & (word.getLeft() > -50 + slot.getLeft()))
    {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)word.getLayoutParams();
      params.setMargins(slot.getLeft(), slot.getTop(), 0, 0);
      word.setLayoutParams(params);
      placeInSlot(word, index);
      AudioPlayer.playResource(this, R.raw.pop);
      return true;
    }
    return false;
  }
  
  private void placeInSlot(View view, int index)
  {
    Button button = (Button)view;
    int previousIndex = -1;
    // Finds the slot this button currently sits in, or keeps -1 if it is in none yet.
    for (int j = 0; j < this.slots.length; j++) {
      if (button.equals(this.slots[j]))
      {
        previousIndex = j;
        break;
      }
    }
    if (this.slots[index] != null)
    {
      // Slot taken: move its current button back to where the dragged one started
      this.touchEnabled = false;
      // The occupant is slid by the gap between its own position and the dragged button's start;
      // for example, an occupant at left 300 with downLeft 20 moves -280 px. The listener receives
      // the target index, the old index and the dragged view.
      TranslateAnimation animation = new TranslateAnimation(0.0F, -(this.slots[index].getLeft() - this.downLeft), 0.0F, -(this.slots[index].getTop() - this.downTop));
      animation.setDuration(1000L);
      animation.setAnimationListener(new ExerciseType3SwapAnimationListener(this, index, previousIndex, view));
      this.slots[index].startAnimation(animation);
    }
    else
    {
      this.slots[index] = ((Button)view);
      // An empty target takes the button, and its old slot, if it had one, becomes empty, so the
      // button stays in only one slot.
      if (previousIndex >= 0) {
        this.slots[previousIndex] = null;
      }
    }
  }
}
