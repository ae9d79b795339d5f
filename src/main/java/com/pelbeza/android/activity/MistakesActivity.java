/*
 * Lists the mistakes ProgressManager has recorded; tapping one plays the audio of the entity it
 * maps to. The review button turns the mistakes into entities through ExerciseSession, tops the
 * set up to ten with random entities from the first mistake's unit, and stores the set in
 * ExerciseSession. It then opens UnitReviewOverviewActivity with generateExercises set to false.
 * Audio started here is stopped in onPause.
 */
package com.pelbeza.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.pelbeza.android.adapter.MistakeListAdapter;
import com.pelbeza.android.course.AudioPlayer;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Mistake;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Random;
import java.util.Vector;

public class MistakesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private MistakeListAdapter mistakesAdapter;
    private Button reviewButton;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mistakes);
        reviewButton = (Button)findViewById(R.id.mistakes_btn_review);
        reviewButton.setOnClickListener(this);

        final ProgressManager man = ProgressManager.getInstance();
        final List<Mistake> mistakes = man.getMistakes();
        mistakesAdapter = new MistakeListAdapter(this, mistakes);
        final ListView lv = (ListView)findViewById(R.id.mistakes_list);
        lv.setAdapter(mistakesAdapter);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the list from the adapter's data when returning to this screen.
        mistakesAdapter.notifyDataSetChanged();
        final ProgressManager man = ProgressManager.getInstance();
        final List<Mistake> mistakes = man.getMistakes();
        // An empty list disables review, because the fill-up step in onClick reads the first
        // entity.
        if( mistakes.isEmpty() )
            reviewButton.setEnabled(false);

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops any phrase audio started by onItemClick once the screen leaves the foreground.
        AudioPlayer.stopPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
       FlurryAgent.onEndSession(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The tapped mistake is mapped to its entity, whose unit and phraseAudio select the clip
        // to play.
        final Mistake m = mistakesAdapter.getItem(position);
        final Entity e = ExerciseSession.getEntityForMistake(this, m);
        AudioPlayer.playUnit(this, e.unit, e.phraseAudio);
    }

    @Override
    public void onClick(final View view) {
        Intent i;
        switch(view.getId()) {
        case R.id.mistakes_btn_review:
            final Vector<Entity> entities = new Vector<Entity>(10);
            final ProgressManager man = ProgressManager.getInstance();
            final List<Mistake> mistakes = man.getMistakes();
            for( Mistake m: mistakes ) {
                final Entity e = ExerciseSession.getEntityForMistake(this, m);
                entities.add(e);
            }

            // fill up to ten entities with random, not yet used entities of the first unit
            if( mistakes.size() < 10 ) {
                final Entity e = entities.get(0);
                final int numRandom = 10 - mistakes.size();


                final Unit unit = e.unit;

                // Counts accepted picks from 1, so the loop ends after exactly numRandom
                // additions.
                int pickNumber = 1;
                final int entityNum = unit.entities.size();
                while(pickNumber <= numRandom) {
                    final Random rand = new Random();
                    final int index = rand.nextInt(entityNum);
                    final Entity randomEntity = unit.entities.get(index);

                    boolean duplicate = false;
                    for (final Entity chosen : entities) {
                        if (chosen.image.equalsIgnoreCase(randomEntity.image)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if( !duplicate ) {
                        entities.add(randomEntity);
                        pickNumber++;
                    }
                }
            }

            // The session is reset, filled and flagged as a mistakes review before the review
            // screen starts. generateExercises is false because the entities are already chosen.
            ExerciseSession.resetExerciseIndex();
            ExerciseSession.setEntities(entities);
            ExerciseSession.setMistakesReview(true);
            i = new Intent(MistakesActivity.this, UnitReviewOverviewActivity.class);
            i.putExtra("generateExercises", false);
            startActivity(i);

            break;
        }
    }

}
