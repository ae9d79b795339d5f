/*
 * Binds each Unit of a course to a course_catalog_row. A row shows the ellipsized topic and
 * content, a grammar badge, a free label or a crown for access, a catalog image from assets, and
 * three small icons that turn green for completed vocabulary, dialogue and review exercises. When
 * the course is fully activated, every row gets a gold crown. Otherwise the first five positions
 * show the free label, and later rows show a crown that is gold only when
 * CourseManager.isUnitAccessible allows that position. Activation and progress are read from the
 * singletons on each bind, so callers refresh the rows with notifyDataSetChanged.
 */
package com.pelbeza.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.Unit.UnitSubType;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;

import java.util.List;

/**
 * List adapter for course catalog
 */
public final class UnitListAdapter extends ArrayAdapter<Unit> {
	
	private List<Unit> units;
	private Context context;

	/**
	 * Constructor
	 *  
	 * @param context
	 * @param units
	 */
	public UnitListAdapter(Context context, List<Unit> units) {
		super(context, R.layout.course_catalog_row, units);
		this.units = units;
		this.context = context;
	}

	/**
	 * Create View for unit to be added to the list
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {  
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.course_catalog_row, null);
		}
		Unit unit = units.get(position);					

		if(unit != null) {
			TextView topic = (TextView)view.findViewById(R.id.course_catalog_txt_topic);
			TextView content = (TextView)view.findViewById(R.id.course_catalog_txt_content);
			TextView grammar = (TextView)view.findViewById(R.id.course_catalog_txt_grammer);
			View ll_text = (View)view.findViewById(R.id.course_catalog_ll_text);
			// A row that has not been laid out yet, such as a freshly inflated one, reports width
			// 0, so its text is set without ellipsizing. Otherwise 5 pixels are kept as a margin:
			// a container 300 wide ellipsizes to 295.
			int text_width = ll_text.getWidth() - 5;
			
			if (topic != null) {
				if (text_width > 0) {
					topic.setText(PelbezaUtils.ellipsize(topic.getPaint(), unit.topic, text_width));
				} else {
					topic.setText(unit.topic);
				}
			}
			if (content != null) {
				if (text_width > 0) {
					content.setText(PelbezaUtils.ellipsize(content.getPaint(), unit.content, text_width));
				} else {
					content.setText(unit.content);
				}
			}
			
			// The grammar view is not null-checked like topic and content, so the layout must
			// contain course_catalog_txt_grammer.
			if (unit.isGrammarUnit) 
				grammar.setVisibility(View.VISIBLE);
			else 
				grammar.setVisibility(View.GONE);

			final TextView text_free = (TextView) view.findViewById(R.id.course_catalog_txt_free);
			final ImageView imgView_crown = (ImageView)view.findViewById(R.id.course_catalog_img_crown);
			CourseManager courseManager = CourseManager.getInstance();
			boolean fullyActivated = courseManager.isCourseActivated2(unit.course.cid);
			if (fullyActivated) {
				text_free.setVisibility(View.GONE);
				imgView_crown.setVisibility(View.VISIBLE);
				imgView_crown.setImageDrawable(context.getResources().getDrawable(R.drawable.shared_crown_gold));
			} else {
				// Positions 0 to 4 are free rows. For example, position 3 shows the free label and
				// no crown, while position 5 hides the label and shows a crown whose colour comes
				// from isUnitAccessible.
				text_free.setVisibility(position < 5 ? View.VISIBLE : View.GONE);
				imgView_crown.setVisibility(position < 5 ? View.GONE : View.VISIBLE);
				if (position >= 5) {
					if (courseManager.isUnitAccessible(unit.course.cid, position)) {
						imgView_crown.setImageDrawable(context.getResources().getDrawable(R.drawable.shared_crown_gold));
					} else {
						imgView_crown.setImageDrawable(context.getResources().getDrawable(R.drawable.shared_crown_grey));
					}
				}
			}

			final ImageView image = (ImageView)view.findViewById(R.id.course_catalog_img_leftImage);
			// The catalog image is read from the app assets under Images/CourseCatalog/ using the
			// unit's image name.
			Drawable drawImage = CourseFiles.loadAssetDrawable(context, "Images/CourseCatalog/" + unit.image);
			image.setImageDrawable(drawImage);

			// Unit status icons
			ProgressManager progressManager = ProgressManager.getInstance();
			// Each subtype is checked separately by unit id, and each icon below is green when its
			// exercise is completed and red otherwise.
			boolean vocabCompleted = progressManager.isExerciseCompleted(unit.uid, UnitSubType.Vocabulary);
			boolean dialogCompleted = progressManager.isExerciseCompleted(unit.uid, UnitSubType.Dialogue);
			boolean reviewCompleted = progressManager.isExerciseCompleted(unit.uid, UnitSubType.Review);
			final ImageView imgVocab = (ImageView)view.findViewById(R.id.course_catalog_img_vocab_small);
			final ImageView imgDialogue = (ImageView)view.findViewById(R.id.course_catalog_img_dialogueimg_small);
			final ImageView imgReview = (ImageView)view.findViewById(R.id.course_catalog_img_reviewimg_small);
			imgVocab.setImageResource(vocabCompleted ? R.drawable.vocabulary_green_small : R.drawable.vocabulary_red_small);
			imgDialogue.setImageResource(dialogCompleted ? R.drawable.dialogue_green_small : R.drawable.dialogue_red_small);
			imgReview.setImageResource(reviewCompleted ? R.drawable.review_green_small : R.drawable.review_red_small);
		}
		
		return view;
	}
	

}
