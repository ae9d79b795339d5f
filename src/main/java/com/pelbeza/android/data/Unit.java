/*
 * A unit of a course. Its listing fields come with the course, while dialog, questions and
 * entities are filled later from the unit's own content; UnitSubType names the kinds of exercise
 * tracked per unit.
 */
package com.pelbeza.android.data;

import java.util.Vector;

/**
 * A learning unit. Its dialog, questions and entities stay null until its data_learn.xml is parsed.
 */
public final class Unit {
	public enum UnitSubType {
		Vocabulary, Dialogue, Review
	}

	public final Course course;
	public String uid;
	public String image;
	public String topic;
	public String content;
	public boolean isGrammarUnit;
	public boolean free;
	public Dialog dialog;
	public Question[] questions;
	public Vector<Entity> entities;

	public Unit(Course course) {
		this.course = course;
	}
}
