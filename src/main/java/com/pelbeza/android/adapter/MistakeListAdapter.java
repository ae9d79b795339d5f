/*
 * Binds each Mistake to a mistakes_row view. The row's Entity is looked up through
 * ExerciseSession.getEntityForMistake, and the row shows the entity's phrase, its native phrase,
 * its unit's topic and an image loaded from the unit's files. A recycled row is reused when one is
 * passed in. When the mistake or its entity is null, the row is returned without any of its views
 * being set.
 */
package com.pelbeza.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Mistake;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.CourseFiles;

import java.util.List;

/**
 * List adapter for mistakes 
 */
public final class MistakeListAdapter extends ArrayAdapter<Mistake> {
	
	private List<Mistake> mistakes;
	private Context context;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param mistakes
	 */
	public MistakeListAdapter(Context context, List<Mistake> mistakes) {
		super(context, R.layout.mistakes_row, mistakes);
		this.mistakes = mistakes;
		this.context = context;
	}

	/**
	 * Create View for mistake to be added to the list
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {  
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.mistakes_row, null);
		}
		Mistake mistake = mistakes.get(position);
		if (mistake != null) {
			// The lookup runs on every bind, including each time a row scrolls back into view.
			Entity entity = ExerciseSession.getEntityForMistake(context, mistake);
			if (entity != null) {
				TextView txtPhrase = (TextView)view.findViewById(R.id.mistakes_row_txt_phrase);
				TextView txtPhraseNative = (TextView)view.findViewById(R.id.mistakes_row_txt_otherphrase);
				TextView txtUnitName = (TextView)view.findViewById(R.id.mistakes_row_txt_unitTopic);

				if (txtPhrase != null) {
					txtPhrase.setText(entity.phrase);				
				}
				if (txtPhraseNative != null) {
					txtPhraseNative.setText(entity.phraseNative);
				}
				if (txtUnitName != null) {
					txtUnitName.setText(entity.unit.topic);
				}

				// Unlike the three text views, the image view is not null-checked, so the row
				// layout must contain mistakes_row_Image.
				ImageView imgEntity = (ImageView) view.findViewById(R.id.mistakes_row_Image);
				imgEntity.setImageDrawable(CourseFiles.loadUnitDrawable(context, entity.unit, entity.image));
			}
		}

		return view;
	}


}
