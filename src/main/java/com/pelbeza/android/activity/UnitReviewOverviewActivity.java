/*
 * Builds the start screen of a unit review and prepares the exercises for it. Each time the screen
 * starts, it reads the unit from ExerciseSession and shows its topic, or the mistakes label in a
 * mistakes review. It fixes an entity order, draws the first ten entities as thumbnails in two
 * rows of five, and builds one exercise per session exercise type. It then stores the exercises in
 * ExerciseSession and resets the exercise index there, so the start button opens the session's
 * current exercise type at the beginning.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ExerciseType;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Exercise;
import com.pelbeza.android.data.Exercise1;
import com.pelbeza.android.data.Exercise2;
import com.pelbeza.android.data.Exercise3;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;
import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

public class UnitReviewOverviewActivity extends Activity implements View.OnClickListener
{
	// Attributes

	private Unit currentUnit;
	private Button startButton;

	@Override
	public void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.unit_review_overview);

		((TextView) findViewById(R.id.header_review_txt_pagename)).setText(getResources().getString(R.string.UnitReview));
	}

	@Override
	public void onStart()
	{
		super.onStart();

		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());

		currentUnit = ExerciseSession.getCurrentUnit();

		if (currentUnit != null)
		{
			((TextView) findViewById(R.id.unit_review_overview_txt_welcome)).setText(getResources().getString(R.string.unitname, currentUnit.topic));
		}
		String mistakes = getResources().getString(R.string.mistakes);
		boolean mistakesSession = ExerciseSession.isMistakesReview();

		// This runs after the topic text is set, so in a mistakes review the mistakes label
		// replaces the topic.
		if(mistakesSession) {
			((TextView) findViewById(R.id.unit_review_overview_txt_welcome)).setText(getResources().getString(R.string.unitname, mistakes));
		}

		startButton = (Button) findViewById(R.id.unit_review_overview_btn_start);
		startButton.setOnClickListener(this);

		// Create illustration

		LinearLayout line1 = (LinearLayout) findViewById(R.id.unit_review_overview_ll_img_section_line1);
		LinearLayout line2 = (LinearLayout) findViewById(R.id.unit_review_overview_ll_img_section_line2);
		// onStart runs each time the screen becomes visible again, so the rows are cleared first;
		// without this, ten more thumbnails would be added on every return.
		line1.removeAllViews();
		line2.removeAllViews();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(PelbezaUtils.dpToPx(this, 70), PelbezaUtils.dpToPx(this, 50));
		lp.rightMargin = PelbezaUtils.dpToPx(this, 10);
        Vector<Entity> entities;
		// The extra defaults to true, which draws a fresh shuffled order and saves it in the
		// session. When it is false, the saved order is reused, so the thumbnails and exercise
		// targets stay the same.
		boolean generateExercises = getIntent().getBooleanExtra("generateExercises", true);
		if(generateExercises) {
            entities = PelbezaUtils.shuffle(currentUnit.entities);
            ExerciseSession.setEntities(entities);
        } else {
            entities = ExerciseSession.getEntities();
        }

		// Create random entity thumbnails

		ImageView img;
		// Each index from 0 to 9 is read, so the entity list must hold at least ten entries or get
		// throws.
		for (int i = 0; i < 10; i++)
		{
			Entity entity = entities.get(i);

			img = (ImageView) getLayoutInflater().inflate(R.layout.rounded_image_with_border, null);
			img.setImageBitmap(PelbezaUtils.roundCornersLarge(this, CourseFiles.loadUnitBitmap(this, entity.unit, entity.image)));
			// Indices 4 and 9 are the last image of each row, so they get no right margin.
			if (i == 9 || i == 4)
			{
				lp = new LinearLayout.LayoutParams(PelbezaUtils.dpToPx(this, 70), PelbezaUtils.dpToPx(this, 50));
				lp.rightMargin = 0; // No right margin on the last image of a row
			}
			else
			{
				lp = new LinearLayout.LayoutParams(PelbezaUtils.dpToPx(this, 70), PelbezaUtils.dpToPx(this, 50));
				lp.rightMargin = PelbezaUtils.dpToPx(this, 10); // Add 10 dp right margin
			}
			img.setLayoutParams(lp);

			// Indices 0 to 4 fill the first row and 5 to 9 the second.
			if (i >= 5)
			{
				line2.addView(img);
			}
			else
			{
				line1.addView(img);
			}
		}

		// Only the ten displayed entities are reshuffled, and the rest keep their order after
		// them. With 15 entities, positions 0 to 9 are mixed and positions 10 to 14 stay as they
		// were. Exercise i with i below 10 therefore targets one of the shown entities, but not in
		// the order they are displayed.
		Vector<Entity> entitiesShuffledSlice = new Vector<Entity>();
		entitiesShuffledSlice.addAll(entities.subList(0, 10));
		Collections.shuffle(entitiesShuffledSlice);
		entitiesShuffledSlice.addAll(entities.subList(10, entities.size()));
		
		createExercises(entitiesShuffledSlice);
		// The reset comes after the exercises are stored, so the first exercise shown is index 0
		// of the new set.
		ExerciseSession.resetExerciseIndex();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.unit_review_overview_btn_start:
				PelbezaUtils.startExercise(this, ExerciseSession.getCurrentExerciseType(), false);
				break;
		}
	}
	/**
	 * Exercise i always uses the entity at index i as its target, so the list must hold at least
	 * as many entities as there are exercise types.
	 */
	private static void createExercises(Vector<Entity> entities)
	{
		ExerciseType[] exerciseTypes = ExerciseSession.getExerciseTypes();
		int exercisesCount = exerciseTypes.length;
		Exercise[] exercises = new Exercise[exercisesCount];

		for (int i = 0; i < exercisesCount; i++)
		{
			switch (exerciseTypes[i])
			{
				case ExerciseType1A:
					exercises[i] = createExercise1(false, entities, i);
					break;

				case ExerciseType1B:
					exercises[i] = createExercise1(true, entities, i);
					break;

				case ExerciseType2:
					Vector<Entity> entitiesAsVector = new Vector<Entity>();
					Entity currentEntity = entities.get(i);
					// Words are counted by splitting on single spaces, using the keyphrase when
					// present and the phrase otherwise.
					int size = (currentEntity.keyphrase != null) ? currentEntity.keyphrase.split(" ").length : currentEntity.phrase.split(" ").length;
					// Single-word phrases are replaced by the first entity with several words
					if(size == 1) {
                        // The scan starts at index 0 and takes the first entity with more than one
                        // word. The list must contain such an entity for the loop to end, and two
                        // type 2 exercises can end up with the same entity.
                        int j = 0;
                        while(size == 1) {
                            currentEntity = entities.get(j);
                            size = (currentEntity.keyphrase != null) ? currentEntity.keyphrase.split(" ").length : currentEntity.phrase.split(" ").length;
                            j++;
                        }
                    }
                    entitiesAsVector.add(currentEntity);
					exercises[i] = new Exercise2(entitiesAsVector);
					break;

				case ExerciseType3:
					exercises[i] = createExercise3(entities, i);
					break;
			}
		}
		
		ExerciseSession.setExercises(exercises);
	}

	/**
	 * Picks the target entity plus three others by random draws that are retried until they are
	 * not already chosen, judged by contains. The list needs at least four distinct entities, or
	 * the retry loop never ends.
	 */
	private static Exercise createExercise3(Vector<Entity> entities, int index)
	{
		int numberOfEntities = 4;
		Vector<Entity> entitiesForThisExercise = new Vector<>();

		entitiesForThisExercise.add(entities.get(index));
		Random random = new Random();
		int entitiesCount = entities.size();

		for (int i = 0; i < (numberOfEntities - 1); i++)
		{
			Entity randomEntity;
			while (true)
			{
				randomEntity = entities.elementAt(random.nextInt(entitiesCount));
				boolean sameEntityAlreadyExists;

				sameEntityAlreadyExists = entitiesForThisExercise.contains(randomEntity);

				// If no same entity already exists, add it to the exercise and exit while(true) loop
				if (!sameEntityAlreadyExists)
				{
					break;
				}
			}

			entitiesForThisExercise.add(randomEntity);
		}

		return new Exercise3(entitiesForThisExercise);
	}

	/**
	 * Picks two random indices that differ from the target index and from each other, so the list
	 * needs at least three entries. The three entities are shuffled so the target's position
	 * varies, and the target is also passed on its own as the answer.
	 */
	private static Exercise createExercise1(boolean isMultipleChoice, Vector<Entity> entities, int index)
	{
		Entity entity = entities.elementAt(index);

		Vector<Entity> entitiesForThisExercise = new Vector<Entity>();
		int otherEntityIndex;
		int entitiesCount = entities.size();

		Random random = new Random();
		while (true)
		{
			otherEntityIndex = random.nextInt(entitiesCount);
			if (otherEntityIndex != index)
			{
				break;
			}
		}
		int nextEntityIndex;
		while (true)
		{
			nextEntityIndex = random.nextInt(entitiesCount);
			if (nextEntityIndex == index || nextEntityIndex == otherEntityIndex)
			{
				continue;
			}

			break;
		}
		entitiesForThisExercise.add(entities.get(index));
		entitiesForThisExercise.add(entities.get(otherEntityIndex));
		entitiesForThisExercise.add(entities.get(nextEntityIndex));
		Collections.shuffle(entitiesForThisExercise);

		return new Exercise1(entitiesForThisExercise, entity, isMultipleChoice);
	}

}
