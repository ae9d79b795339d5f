/*
 * Shows a unit's vocabulary entities as a five-slot image strip: the current entity sits in the
 * center slot, its text appears below, and its audio plays on each move. Clicks on the side slots
 * step back or forward, and touches on the root or center view go to gestureDetector. During each
 * step one animation runs per slot, onAnimationStart shifts the bitmaps one slot over, and
 * onAnimationEnd shows them and reopens input. The text button toggles keyphrase mode, which locks
 * the strip. Stepping past the last entity records completion, awards berries and closes the
 * screen.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.BerryToast;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.PelbezaImageView;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.VocabularySwipeListener;
import com.flurry.android.FlurryAgent;

/**
 * Only slideFarLeft, slideFarRight, textModeAnimation and phraseModeAnimation get this class as
 * their listener, so each step or mode toggle gives one start and one end callback.
 */
public class VocabularyActivity extends Activity implements View.OnClickListener, Animation.AnimationListener {
	/**
	 * Found by the cid extra; unit is then found inside it by the uid extra.
	 */
	private Course course;
	private Unit unit;
	private View rootView;
	/**
	 * Kept so that setRootTouchEnabled can reattach the same listener after keyphrase mode removes
	 * it.
	 */
	private View.OnTouchListener rootTouchListener;
	/**
	 * Left to right, the slots hold the entities at entityIndex - 2 through entityIndex + 2.
	 * Positions before the first entity stay empty, and positions past the last get a door image
	 * in onAnimationStart.
	 */
	private PelbezaImageView leftmostImage, leftImage, centerImage, rightImage, rightmostImage;
	private ImageView textButton, audioButton;
	private TextView phraseTextView, phraseDetailView;
	/**
	 * Every slide uses setFillAfter(false), so each view jumps back to its layout position when
	 * the animation ends; the step only looks like motion because each bitmap moves to its
	 * neighbor slot.
	 */
	private Animation slideOutLeft, slideFarLeft, slideOutRight, slideFarRight, textModeAnimation,
			phraseModeAnimation;
	private AnimationSet slideInLeftSet, zoomLeftSet, slideInRightSet, zoomRightSet;
	/**
	 * Index into unit.entities of the entity in the center slot. It stays between 0 and size - 1.
	 */
	private int entityIndex;
	/**
	 * True while the keyphrase text is shown; during that time the side slots and root touch stay
	 * locked.
	 */
	private boolean keyphraseMode = false;
	/**
	 * Direction of the last step; onAnimationStart reads it to choose which way the bitmaps shift.
	 */
	private boolean movingBackward = false;
	/**
	 * Cleared once the opening phrase audio has played in onCreate.
	 */
	private boolean firstLaunch = true;
	/**
	 * Package-visible so VocabularyTouchListener can pass touches to it.
	 */
	GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.vocabulary_screen);
		// The lookup results are used without checks, so both extras must name an existing course
		// and unit.
		String uid = getIntent().getStringExtra("uid");
		course = ExerciseSession.getCourseById(getIntent().getStringExtra("cid"));
		unit = course.findUnit(uid);

		textButton = (ImageView) findViewById(R.id.ivTextButton);
		textButton.setOnClickListener(this);
		audioButton = (ImageView) findViewById(R.id.ivAudioButton);
		audioButton.setOnClickListener(this);
		phraseTextView = ((TextView) findViewById(R.id.tvEntityText));
		phraseDetailView = ((TextView) findViewById(R.id.tvEntityDetailText));
		// Side slots are 52 by 68 dp and the center gets 150 by 200 dp below, so a side slot is
		// about 0.35 of the center, the factor the zoom animations use.
		leftmostImage = findSizedImageView(R.id.imageView0);
		leftImage = findSizedImageView(R.id.imageView1);
		centerImage = (PelbezaImageView) findViewById(R.id.imageView2);
		rightImage = findSizedImageView(R.id.imageView3);
		rightmostImage = findSizedImageView(R.id.imageView4);
		leftImage.setClickable(false);

		centerImage.setClickable(true);
		centerImage.setOnClickListener(this);

		leftImage.setOnClickListener(this);
		rightImage.setOnClickListener(this);

		// Worked example with a 480 px wide screen and 1.5 px per dp: centerPx 240, offset 30,
		// centeredTransX 189, rightSlotTransX 348, rightTransX 588.
		int centerPx = getResources().getDisplayMetrics().widthPixels / 2;
		int screenCenterOffsetPx = PelbezaUtils.dpToPx(this, 20);
		int centeredTransX = centerPx - PelbezaUtils.dpToPx(this, 34); // x position when centered
		int rightSlotTransX = getResources().getDisplayMetrics().widthPixels - PelbezaUtils.dpToPx(this, 88); // x position of the right-hand image
		int rightTransX = getResources().getDisplayMetrics().widthPixels + PelbezaUtils.dpToPx(this, 72); // x position when fully to the right

		slideOutLeft = new TranslateAnimation(0, PelbezaUtils.dpToPx(this, -160), 0, 0);
		slideOutLeft.setInterpolator(new LinearInterpolator());
		slideOutLeft.setDuration(750);
		slideOutLeft.setFillAfter(false);

		// Center to left slot: it shrinks to 0.35 and moves by screenCenterOffsetPx -
		// centeredTransX, which is -159 px in the example above. AnimationSet(true) makes both
		// parts share the linear interpolator.
		slideInLeftSet = new AnimationSet(true);
		slideInLeftSet.setInterpolator(new LinearInterpolator());
		slideInLeftSet.setDuration(750);
		slideInLeftSet.setFillAfter(false);

		ScaleAnimation zoomOut = new ScaleAnimation(1f, 0.35f, 1f, 0.35f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoomOut.setDuration(750);
		zoomOut.setFillAfter(false);
		slideInLeftSet.addAnimation(zoomOut);

		TranslateAnimation slideLeft = new TranslateAnimation(0, screenCenterOffsetPx - centeredTransX, 0, 0);
		slideLeft.setDuration(750);
		slideLeft.setFillAfter(false);
		slideInLeftSet.addAnimation(slideLeft);

		// Right slot to center: it grows by 2.8, about 1 / 0.35, and moves by centeredTransX -
		// rightSlotTransX, also -159 px in the example.
		zoomLeftSet = new AnimationSet(true);
		zoomLeftSet.setInterpolator(new LinearInterpolator());
		zoomLeftSet.setDuration(750);
		zoomLeftSet.setFillAfter(false);

		ScaleAnimation zoomIn = new ScaleAnimation(1f, 2.8f, 1f, 2.8f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoomIn.setDuration(750);
		zoomIn.setFillAfter(false);
		zoomLeftSet.addAnimation(zoomIn);

		TranslateAnimation zoomLeft = new TranslateAnimation(0, centeredTransX - rightSlotTransX, 0, 0);
		zoomLeft.setDuration(750);
		zoomLeft.setFillAfter(false);
		zoomLeftSet.addAnimation(zoomLeft);

		// The rightmost slot moves left to the right slot's position, by rightSlotTransX -
		// rightTransX, which is -240 px in the example.
		slideFarLeft = new TranslateAnimation(0, rightSlotTransX - rightTransX, 0, 0);
		slideFarLeft.setInterpolator(new LinearInterpolator());
		slideFarLeft.setDuration(750);
		slideFarLeft.setFillAfter(false);

		// The backward animations mirror the forward ones with the signs flipped: +160 dp, +159
		// px, +159 px and +240 px in the example.
		slideOutRight = new TranslateAnimation(0, PelbezaUtils.dpToPx(this, 160), 0, 0);
		slideOutRight.setInterpolator(new LinearInterpolator());
		slideOutRight.setDuration(750);
		slideOutRight.setFillAfter(false);

		slideInRightSet = new AnimationSet(true);
		slideInRightSet.setInterpolator(new LinearInterpolator());
		slideInRightSet.setDuration(750);
		slideInRightSet.setFillAfter(false);

		zoomIn = new ScaleAnimation(1f, 2.8f, 1f, 2.8f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoomIn.setDuration(750);
		zoomIn.setFillAfter(false);
		slideInRightSet.addAnimation(zoomIn);

		TranslateAnimation zoomRight = new TranslateAnimation(0, centeredTransX - screenCenterOffsetPx, 0, 0);
		zoomRight.setDuration(750);
		zoomRight.setFillAfter(false);
		slideInRightSet.addAnimation(zoomRight);

		zoomRightSet = new AnimationSet(true);
		zoomRightSet.setInterpolator(new LinearInterpolator());
		zoomRightSet.setDuration(750);
		zoomRightSet.setFillAfter(false);

		zoomOut = new ScaleAnimation(1f, 0.35f, 1f, 0.35f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		zoomOut.setDuration(750);
		zoomOut.setFillAfter(false);
		zoomRightSet.addAnimation(zoomOut);

		TranslateAnimation slideRight = new TranslateAnimation(0, rightSlotTransX - centeredTransX, 0, 0);
		slideRight.setDuration(750);
		slideRight.setFillAfter(false);
		zoomRightSet.addAnimation(slideRight);

		slideFarRight = new TranslateAnimation(0, rightTransX - rightSlotTransX, 0, 0);
		slideFarRight.setInterpolator(new LinearInterpolator());
		slideFarRight.setDuration(750);
		slideFarRight.setFillAfter(false);

		// Run on the side slots when keyphrase mode is switched on or off.
		textModeAnimation = AnimationUtils.loadAnimation(this, R.anim.animationset5);
		phraseModeAnimation = AnimationUtils.loadAnimation(this, R.anim.animationset6);

		centerImage.getLayoutParams().height = PelbezaUtils.dpToPx(this, 150);
		centerImage.getLayoutParams().width = PelbezaUtils.dpToPx(this, 200);
		// Start state for entity 0: the left slot shows nothing, and the center, right and
		// rightmost slots show entities 0, 1 and 2, so the unit is expected to have at least three
		// entities.
		leftImage.setPendingBitmap(loadEntityBitmap(0));
		centerImage.setImageBitmap(loadEntityBitmap(0));
		centerImage.setPendingBitmap(loadEntityBitmap(0));
		rightImage.setImageBitmap(loadEntityBitmap(1));
		rightImage.setPendingBitmap(loadEntityBitmap(1));
		rightmostImage.setImageBitmap(loadEntityBitmap(2));
		rightmostImage.setPendingBitmap(loadEntityBitmap(2));

		entityIndex = 0;
		phraseTextView.setText(unit.entities.get(0).phrase);
		phraseDetailView.setText(unit.entities.get(0).phraseNative);
		keyphraseMode = false;
		showEntity(unit.entities.get(entityIndex), keyphraseMode);
		if (firstLaunch) {
			AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).phraseAudio);
			firstLaunch = false;
		}
		
		// Touches on the root view, and on the center slot while touch is enabled, reach the
		// detector through rootTouchListener.
		gestureDetector = new GestureDetector(new VocabularySwipeListener(this));
        rootTouchListener = new VocabularyTouchListener(this);
        rootView = findViewById(R.id.vocabulary_ll_root);
        // onClick has no case for the root id, so root clicks end in its default branch.
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(rootTouchListener);
	}
	
	/**
	 * Paired with onStop, so each visible period of the screen is one Flurry session.
	 */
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

	/**
	 * Changes the existing layout params in place; this is called from onCreate, before the first
	 * layout pass.
	 */
	private PelbezaImageView findSizedImageView(int id) {
		PelbezaImageView iv = (PelbezaImageView) findViewById(id);
		iv.getLayoutParams().height = PelbezaUtils.dpToPx(this, 52);
		iv.getLayoutParams().width = PelbezaUtils.dpToPx(this, 68);
		return iv;
	}

	/**
	 * The index must lie inside unit.entities.
	 */
	private Bitmap loadEntityBitmap(int entityIndex) {
		return CourseFiles.loadUnitBitmap(this, unit, unit.entities.get(entityIndex).image);
	}

	/**
	 * Locks or unlocks all input: the buttons, the side slots, and the root and center touch
	 * listeners.
	 */
	private void setClickableState(boolean clickable) {
		setButtonsClickable(clickable);
		setImagesClickable(clickable);
        setRootTouchEnabled(clickable);
	}

	/**
	 * The center slot is left out, so its click, which returns to phrase mode, stays live while
	 * the side slots are locked.
	 */
	private void setImagesClickable(boolean clickable) {
		leftmostImage.setClickable(clickable);
		leftImage.setClickable(clickable);
		rightImage.setClickable(clickable);
		rightmostImage.setClickable(clickable);
	}

	private void setButtonsClickable(boolean clickable) {
		textButton.setClickable(clickable);
		audioButton.setClickable(clickable);
	}

	/**
	 * Returns null for a missing view or an empty slot, such as the left slot at entity 0. Any
	 * drawable present must be a BitmapDrawable, or the cast fails.
	 */
	private static Bitmap getImageBitmap(PelbezaImageView iv) {
		if (iv == null || iv.getDrawable() == null) {
			return null;
		}
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	/**
	 * An entity with no keyphrase gets the text button at alpha 128 of 255 and disabled, so
	 * keyphrase mode cannot be entered for that entity.
	 */
	private void showEntity(Entity entity, boolean keyphraseMode) {
		if (keyphraseMode) {
			phraseTextView.setText(entity.keyphrase);
			phraseDetailView.setText(entity.keyphraseNative);
		} else {
			phraseTextView.setText(entity.phrase);
			phraseDetailView.setText(entity.phraseNative);
		}
		if (entity.keyphrase != null)
			textButton.setAlpha(255);
		else
			textButton.setAlpha(128);
		textButton.setEnabled(entity.keyphrase != null);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Entering keyphrase mode plays the keyphrase audio, animates the side slots and locks
		// them and root touch. The left slot is skipped at entity 0 because it is empty there. A
		// second press goes back to phrase mode.
		case R.id.ivTextButton:
			if (!keyphraseMode) {
				AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).keyphraseAudio);
				// Set before the animations start, so onAnimationStart locks everything and
				// onAnimationEnd then reopens only the buttons.
				textModeAnimation.setAnimationListener(this);
				if (entityIndex != 0)
					leftImage.startAnimation(textModeAnimation);
				rightImage.startAnimation(textModeAnimation);
				setImagesClickable(false);
                setRootTouchEnabled(false);
				textButton.setImageDrawable(getResources().getDrawable(R.drawable.vocabulary_img_button));
				keyphraseMode = !keyphraseMode;
				showEntity(unit.entities.get(entityIndex), keyphraseMode);
			} else {
				switchToPhraseMode();
			}
			break;

		case R.id.ivAudioButton:
			if (keyphraseMode) {
				AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).keyphraseAudio);
			} else {
				AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).phraseAudio);
			}
			break;

		// The left slot steps back, the center slot leaves keyphrase mode, and the right slot
		// steps forward.
		case R.id.imageView1:
			showPreviousEntity();
			break;

		case R.id.imageView2:
			switchToPhraseMode();
			break;

		case R.id.imageView3:
			showNextEntity();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing in phrase mode, which makes center-slot clicks harmless there.
	 */
	private void switchToPhraseMode() {
		if (keyphraseMode) {
			AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).phraseAudio);
			phraseModeAnimation.setAnimationListener(this);
			if (entityIndex != 0)
				leftImage.startAnimation(phraseModeAnimation);
			rightImage.startAnimation(phraseModeAnimation);
			setImagesClickable(true);
            setRootTouchEnabled(true);
			textButton.setImageDrawable(getResources().getDrawable(R.drawable.vocabulary_text_button));
			keyphraseMode = !keyphraseMode;
			showEntity(unit.entities.get(entityIndex), keyphraseMode);
		}
	}

    /**
     * Removing the listeners, rather than disabling the views, makes gestures and root clicks go
     * unhandled; the same rootTouchListener instance is attached again.
     */
    private void setRootTouchEnabled(boolean enabled) {
        if(enabled) {
            rootView.setOnClickListener(this);
            rootView.setOnTouchListener(rootTouchListener);
            centerImage.setOnTouchListener(rootTouchListener);
        }
        else {
            rootView.setOnClickListener(null);
            rootView.setOnTouchListener(null);
            centerImage.setOnTouchListener(null);
        }
    }

	/**
	 * entityIndex changes before the animations start, so onAnimationStart loads text and bitmaps
	 * for the new index. The left slot slides out, the center shrinks to the left, the right slot
	 * grows into the center, and the rightmost slides into the right position.
	 */
	public final void showNextEntity() {
		if (entityIndex < unit.entities.size() - 1) {
			entityIndex++;
			AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).phraseAudio);
			movingBackward = false;
			leftImage.startAnimation(slideOutLeft);
			centerImage.startAnimation(slideInLeftSet);
			rightImage.startAnimation(zoomLeftSet);
			rightmostImage.startAnimation(slideFarLeft);
			// Only this animation reports back, so one start and one end callback drive the whole
			// step.
			slideFarLeft.setAnimationListener(this);
		} else {
			// Berries are awarded only the first time the exercise completes: 5, plus 20 if this
			// completes the unit, plus 1000 if unlockCourse reports new units, so at most 1025. A
			// repeat visit only finishes the screen.
			int gainedBerries = 5;
			if (!ProgressManager.getInstance().isExerciseCompleted(unit.uid, UnitSubType.Vocabulary)) {
				ProgressManager.getInstance().markExerciseCompleted(unit.uid, UnitSubType.Vocabulary);
				if (ProgressManager.getInstance().isUnitCompleted(unit.uid))
					gainedBerries += 20;

				boolean unlockedNewUnits = ProgressManager.getInstance().unlockCourse(unit.course.cid);
				if (unlockedNewUnits)
					gainedBerries += 1000;

				BerryToast.showBerryToast(this, gainedBerries);
				ProgressManager.getInstance().addBerries(gainedBerries);
			}
			finish();
		}
	}

	/**
	 * Nothing happens at entity 0. The leftmost slot slides out only when an entity remains to the
	 * left of the new center.
	 */
	public final void showPreviousEntity() {
		if (entityIndex > 0) {
			entityIndex--;
			AudioPlayer.playUnit(this, unit, unit.entities.get(entityIndex).phraseAudio);
			movingBackward = true;
			if (entityIndex > 0)
				leftmostImage.startAnimation(slideOutRight);
			leftImage.startAnimation(slideInRightSet);
			centerImage.startAnimation(zoomRightSet);
			rightImage.startAnimation(slideFarRight);
			slideFarRight.setAnimationListener(this);
		}
	}

	/**
	 * Runs when a step or mode animation starts; input stays locked until onAnimationEnd. Mode
	 * animations change no bitmaps, and a step always passes false so phrase text is shown.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		setClickableState(false);
		if (!animation.equals(textModeAnimation) && !animation.equals(phraseModeAnimation)) {
			showEntity(unit.entities.get(entityIndex), false);
			// shift the bitmaps one slot in the direction of travel
			if (movingBackward) {
				// Every bitmap is read before any is written. The rightmost slot is not animated
				// in this step, so it takes the right bitmap at once; the others wait as pending.
				// For example, moving back from entity 3 to 2 loads entity 0 into the leftmost
				// slot.
				Bitmap lmBitmap = getImageBitmap(leftmostImage);
				Bitmap lBitmap = getImageBitmap(leftImage);
				Bitmap cBitmap = getImageBitmap(centerImage);
				Bitmap rBitmap = getImageBitmap(rightImage);
				rightmostImage.setImageBitmap(rBitmap);
				rightImage.setPendingBitmap(cBitmap);
				centerImage.setPendingBitmap(lBitmap);
				leftImage.setPendingBitmap(lmBitmap);
				leftmostImage.setPendingBitmap(entityIndex > 1 ? CourseFiles.loadUnitBitmap(this, unit, unit.entities.get(entityIndex - 2).image) : null);
			} else {
				// The leftmost slot is not animated going forward, so it takes the left bitmap
				// directly. With 5 entities, a move from entity 2 to 3 needs index 5, which is out
				// of range, so the door image goes into the rightmost slot.
				Bitmap rmBitmap = getImageBitmap(rightmostImage);
				Bitmap rBitmap = getImageBitmap(rightImage);
				Bitmap cBitmap = getImageBitmap(centerImage);
				Bitmap lBitmap = getImageBitmap(leftImage);
				rightmostImage.setPendingBitmap(unit.entities.size() > entityIndex + 2 ? CourseFiles.loadUnitBitmap(this, unit, unit.entities.get(entityIndex + 2).image) : BitmapFactory
						.decodeResource(getResources(), R.drawable.unitoverview_door_green_big));
				rightImage.setPendingBitmap(rmBitmap);
				centerImage.setPendingBitmap(rBitmap);
				leftImage.setPendingBitmap(cBitmap);
				leftmostImage.setImageBitmap(lBitmap);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Robolectric never calls the slots' own animation end, which shows their shifted bitmaps,
		// so the slots that moved in this step show them here as well.
		if (animation == slideFarLeft || animation == slideFarRight) {
			// Going backward, the leftmost slot is shown only when entityIndex is above 0, the
			// same guard that decided whether it was animated.
			if (animation == slideFarLeft)
				rightmostImage.showPendingBitmap();
			else if (entityIndex > 0)
				leftmostImage.showPendingBitmap();
			leftImage.showPendingBitmap();
			centerImage.showPendingBitmap();
			rightImage.showPendingBitmap();
		}
		// In keyphrase mode only the buttons reopen, so the strip stays locked until phrase mode
		// returns.
		if (keyphraseMode)
			setButtonsClickable(true);
		else
			setClickableState(true);
	}

}
