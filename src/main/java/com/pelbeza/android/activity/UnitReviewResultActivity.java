/*
 * Shows the result of a unit review. It colours ten entity thumbnails red for failed exercises and
 * green for all others, and counts the green ones. With more than eight it shows a success text
 * and, for a normal review not already completed, records completion in ProgressManager and awards
 * berries. Ten tree images start dimmed, and if at least one answer counts as correct, a timer
 * task is scheduled to animate them starting from index 1. The result button hands control to
 * PelbezaUtils.startNextExercise.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Exercise;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.BerryToast;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;
import com.flurry.android.FlurryAgent;

import java.util.Timer;
import java.util.Vector;

public class UnitReviewResultActivity extends Activity implements View.OnClickListener
{
	private Unit currentUnit;
	int correctCount;
	ImageView[] treeImages;
	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.unit_review_result);

		currentUnit = ExerciseSession.getCurrentUnit();
		
		((TextView) findViewById(R.id.header_review_txt_pagename)).setText(getResources().getString(R.string.ReviewResults));

		findViewById(R.id.unit_review_result_btn_result).setOnClickListener(this);

		// Get tree images so they can be dimmed and animated later
		treeImages = new ImageView[10];
		treeImages[0] = (ImageView) findViewById(R.id.unit_review_result_img_tree1);
		treeImages[1] = (ImageView) findViewById(R.id.unit_review_result_img_tree2);
		treeImages[2] = (ImageView) findViewById(R.id.unit_review_result_img_tree3);
		treeImages[3] = (ImageView) findViewById(R.id.unit_review_result_img_tree4);
		treeImages[4] = (ImageView) findViewById(R.id.unit_review_result_img_tree5);
		treeImages[5] = (ImageView) findViewById(R.id.unit_review_result_img_tree6);
		treeImages[6] = (ImageView) findViewById(R.id.unit_review_result_img_tree7);
		treeImages[7] = (ImageView) findViewById(R.id.unit_review_result_img_tree8);
		treeImages[8] = (ImageView) findViewById(R.id.unit_review_result_img_tree9);
		treeImages[9] = (ImageView) findViewById(R.id.unit_review_result_img_tree10);
		
		// Dim all the trees
		for (int i = 0; i < treeImages.length; i++)
		{
			// setAlpha(int) uses a 0 to 255 scale, so 128 shows each tree at about half opacity.
			treeImages[i].setAlpha(128);
		}

		LinearLayout line1 = (LinearLayout) findViewById(R.id.unit_review_result_ll_img_section_line1);
		LinearLayout line2 = (LinearLayout) findViewById(R.id.unit_review_result_ll_img_section_line2);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PelbezaUtils.dpToPx(this, 70), PelbezaUtils.dpToPx(this, 50));
		lp.rightMargin = PelbezaUtils.dpToPx(this, 10);

		// Create entity thumbnails
		correctCount = 0;
		Vector<Entity> entities = ExerciseSession.getEntities();
		ImageView img;

		// Thumbnail i pairs index i of the session's entity list with exercise i. Both must hold
		// at least ten items.
		for (int i = 0; i < 10; i++)
		{
			Entity entity = entities.get(i);
			Exercise exercise = ExerciseSession.getExercise(i);
			
			img = (ImageView) getLayoutInflater().inflate(R.layout.rounded_image_with_border, null);
			lp = new LinearLayout.LayoutParams(PelbezaUtils.dpToPx(this, 70), PelbezaUtils.dpToPx(this, 50));
			lp.rightMargin = PelbezaUtils.dpToPx(this, 10);
			if (i == 4 || i == 9)
			{
				lp.rightMargin = 0;
			}

			img.setImageBitmap(PelbezaUtils.roundCornersLarge(this, CourseFiles.loadUnitBitmap(this, entity.unit, entity.image)));
			img.setLayoutParams(lp);

			// Only the Failed state counts as wrong, so an exercise in any other state adds to
			// correctCount.
			if (exercise.state == Exercise.State.Failed)
			{
				// Add red background to the entity thumbnail
				img.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_red));
			}
			else
			{
				// Increment correct collected entities
				correctCount++;
				// Add green background to the entity thumbnail
				img.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_rectangle_green));
			}

			if (i >= 5)
			{
				line2.addView(img);
			}
			else
			{
				line1.addView(img);
			}
		}

		// More than 8 of 10 correct keywords means success
		if (correctCount > 8)
		{
			// Update the user interface
			((TextView) findViewById(R.id.unit_review_txt_result)).setText(getResources().getString(R.string.goodjob));

			// Update berries if needed
			int berries = 5;
			// Mistakes reviews and reviews completed before earn nothing. Marking the review done
			// comes before the unit check, so this review counts toward unit completion.
			if (!ExerciseSession.isMistakesReview() && !ProgressManager.getInstance().isExerciseCompleted(currentUnit.uid, Unit.UnitSubType.Review))
			{
				ProgressManager.getInstance().markExerciseCompleted(currentUnit.uid, Unit.UnitSubType.Review);

				if (ProgressManager.getInstance().isUnitCompleted(currentUnit.uid))
				{
					// Bonus for completing the unit
					berries = berries + 20;
				}
				// Berries add up in steps: 5 by default, 25 when the unit is now complete, and
				// 1025 when unlockCourse also returns true.
				boolean courseUnlocked = ProgressManager.getInstance().unlockCourse(currentUnit.course.cid);

				if(courseUnlocked) {
					//Bonus for unlocking the course
					berries+= 1000;
				}

				BerryToast.showBerryToast(this, berries);
				ProgressManager.getInstance().addBerries(berries);
			}
		}
		
		// With zero correct, no timer is started and all trees stay dimmed.
		if (correctCount > 0)
		{
			scheduleTreeAnimation(1);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
	}

	@Override
	public void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	final void scheduleTreeAnimation(int treeIndex)
	{
		// Each call creates a new java.util.Timer, whose task runs on a background thread after
		// 500 ms.
		new Timer().schedule(new UnitReviewResultTimerTask(this, treeIndex), 500L);
	}

	@Override
	public void onClick(View v)
	{
		// Only the result button registers this listener here, so any click moves on to the next
		// exercise.
		PelbezaUtils.startNextExercise(this);
	}
	
}
