/*
 * Base for review exercises: the entities an exercise works on and a state that starts InProgress.
 */
package com.pelbeza.android.data;

import java.util.Vector;

/**
 * One exercise of a review session, built from entities.
 */
public class Exercise {
	public enum State {
		InProgress, Passed, Failed
	}

	public State state = State.InProgress;
	public Vector<Entity> mEntities;

	public Exercise(Vector<Entity> entities) {
		this.mEntities = entities;
	}
}
