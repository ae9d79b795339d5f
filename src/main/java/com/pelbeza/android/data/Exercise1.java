/*
 * Picture-choice exercise holding the offered entities, the entity whose phrase is heard, and the
 * user's pick; isTypeB marks the variant without text.
 */
package com.pelbeza.android.data;

import java.util.Vector;

/**
 * Pick the picture for the heard phrase; type B shows no text.
 */
public final class Exercise1 extends Exercise {
	public final Entity correctEntity;
	public final boolean isTypeB;
	public Entity selectedUserAnswer;

	public Exercise1(Vector<Entity> entities, Entity correctEntity, boolean isTypeB) {
		super(entities);
		this.correctEntity = correctEntity;
		this.isTypeB = isTypeB;
	}
}
