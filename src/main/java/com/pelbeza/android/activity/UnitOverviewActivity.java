/*
 * Shows one unit's overview. onStart reads the cid and uid extras, resolves the course and unit,
 * and loads the unit's content when its dialog is missing. It then makes the unit current in
 * ExerciseSession and fills the header, image and text. Last, it dims the four tree images and
 * schedules their animation through a timer task. onResume colours the vocabulary, dialogue and
 * review buttons green or red by exercise completion, then schedules the tree animation again.
 * Each button opens its exercise screen with the same cid and uid.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.CourseFiles;
import com.flurry.android.FlurryAgent;

import java.util.Timer;

public class UnitOverviewActivity extends Activity implements View.OnClickListener {
    private Unit unit;
    private Course course;
    private Button vocabularyButton;
    private Button dialogueButton;
    private Button reviewButton;
    /**
     * Filled in onStart in the same order as treeImageIds.
     */
    ImageView[] treeImages;
    /**
     * The course's position in CourseManager's level order, computed in onStart.
     */
    int progress;

    /**
     * The four tree views, in the order the animation indexes them.
     */
    private static int treeImageIds[] = { R.id.unit_overview_img_tree1,
            R.id.unit_overview_img_tree2,
            R.id.unit_overview_img_tree3,
            R.id.unit_overview_img_tree4 };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.unit_overview);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());

        // Both extras are required; the course and unit found from them are used without a null
        // check.
        final Intent i = getIntent();
        final String uid = i.getStringExtra("uid");
        final String cid = i.getStringExtra("cid");
        course = ExerciseSession.getCourseById(cid);
        unit = course.findUnit(uid);

        // loadUnitContent is called only when unit.dialog is null, so units that already carry a dialog
        // skip it.
        if( unit.dialog == null ) {
            final String learningLang = PelbezaApplication.getInstance().getLearningLanguage();
            ExerciseSession.loadUnitContent(this, learningLang, unit);
        }

        // Later screens read the current unit from ExerciseSession, so it is set before any button
        // can be pressed.
        ExerciseSession.setCurrentUnit(unit);

        vocabularyButton = (Button)findViewById(R.id.btnVocabulary);
        vocabularyButton.setOnClickListener(this);

        dialogueButton = (Button)findViewById(R.id.btnDialogue);
        dialogueButton.setOnClickListener(this);

        reviewButton = (Button)findViewById(R.id.btnReview);
        reviewButton.setOnClickListener(this);

        final TextView txt = (TextView)findViewById(R.id.header_txt_pagename);
        txt.setText(unit.topic);

        final ImageView img = (ImageView)findViewById(R.id.unit_overview_img_unit);
        // For a unit image "x.png" the asset path is Images/CourseCatalog/x.png.
        img.setImageDrawable(CourseFiles.loadAssetDrawable(this, "Images/CourseCatalog/" + unit.image));

        final TextView unitContent = ((TextView)findViewById(R.id.unit_overview_txt_content));
        unitContent.setText(unit.content);


        progress = CourseManager.indexOfLevel(course.cid);

        // dim the trees, then animate them growing
        treeImages = new ImageView[treeImageIds.length];
        for(int treeIndex = 0; treeIndex < treeImageIds.length; treeIndex++) {
            treeImages[treeIndex] = (ImageView)this.findViewById(treeImageIds[treeIndex]);
            // ImageView.setAlpha(int) takes 0 to 255, so 128 leaves each tree at about half
            // opacity.
            treeImages[treeIndex].setAlpha(128);
        }
        // On a fresh launch onResume follows and schedules index 0 again, so two tasks start from
        // the first tree.
        this.scheduleTreeAnimation(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        ProgressManager man = ProgressManager.getInstance();

        final boolean vocabularyCompleted = man.isExerciseCompleted(unit.uid, UnitSubType.Vocabulary);
        final boolean dialogCompleted = man.isExerciseCompleted(unit.uid, UnitSubType.Dialogue);
        final boolean reviewCompleted = man.isExerciseCompleted(unit.uid, UnitSubType.Review);

        // Each exercise type picks its green drawable when ProgressManager reports it completed,
        // red otherwise.
        int vocabularyRid = vocabularyCompleted ? R.drawable.unitoverview_vocabulary_green_big : R.drawable.unitoverview_vocabulary_red_big;
        int dialogRid = dialogCompleted ? R.drawable.unitoverview_dialogue_green_big : R.drawable.unitoverview_dialogue_red_big;
        int reviewRid = reviewCompleted ? R.drawable.unitoverview_review_green_big : R.drawable.unitoverview_review_red_big;

        vocabularyButton.setBackgroundResource(vocabularyRid);
        dialogueButton.setBackgroundResource(dialogRid);
        reviewButton.setBackgroundResource(reviewRid);

        final TextView txtBerries = (TextView)findViewById(R.id.header_txt_berries);
        txtBerries.setText("" + ProgressManager.getInstance().getBerries());

        // Rescheduling on resume replays the growth after returning from an exercise screen.
        this.scheduleTreeAnimation(0);
    }


    @Override
    public void onStop() {
        super.onStop();
       FlurryAgent.onEndSession(this);
    }

    /**
     * Each call creates its own Timer and runs one UnitOverviewTimerTask for the given index after
     * 500 ms. java.util.Timer runs the task on its own background thread, not the UI thread.
     */
    final void scheduleTreeAnimation(final int index) {
        final Timer t = new Timer();
        t.schedule(new UnitOverviewTimerTask(this, index), 500);
    }

    @Override
    public void onClick(final View view) {
        Intent i;
        switch(view.getId()) {
            case R.id.btnVocabulary:
                i = new Intent(UnitOverviewActivity.this, VocabularyActivity.class);
                i.putExtra("cid", course.cid);
                i.putExtra("uid", unit.uid);
                startActivity(i);
                break;
            case R.id.btnDialogue:
                i = new Intent(UnitOverviewActivity.this, DialogActivity.class);
                i.putExtra("cid", course.cid);
                i.putExtra("uid", unit.uid);
                startActivity(i);
                break;
            case R.id.btnReview:
                // Clears the mistakes-review flag that MistakesActivity sets, so the review screen
                // treats this as a review of this unit.
                ExerciseSession.setMistakesReview(false);
                i = new Intent(UnitOverviewActivity.this, UnitReviewOverviewActivity.class);
                i.putExtra("cid", course.cid);
                i.putExtra("uid", unit.uid);
                startActivity(i);
                break;


        }
    }
}
