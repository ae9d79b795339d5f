/*
 * Matching exercise. The caller's vector is kept as the right order, while mEntities is a shuffled
 * copy whose positions are compared against it.
 */
package com.pelbeza.android.data;

import java.util.Collections;
import java.util.Vector;

/**
 * Match four words to their phrases. mEntities holds the words in the order they are shown or placed.
 */
public final class Exercise3 extends Exercise {
	public final Vector<Entity> correctOrderedEntities;

	public Exercise3(Vector<Entity> entities) {
		// The copy is made before shuffling, which leaves the caller's vector, and so
		// correctOrderedEntities, in the given order.
		super(new Vector<Entity>(entities));
		this.correctOrderedEntities = entities;
		Collections.shuffle(this.mEntities);
	}

	/**
	 * @return for each position, whether the word there belongs to that phrase
	 */
	public final Boolean[] checkAnswers() {
		Boolean[] results = new Boolean[correctOrderedEntities.size()];
		for (int i = 0; i < results.length; i++) {
			// Identity comparison: each position needs the same Entity object. Example: if only
			// positions 0 and 1 are swapped, the result starts false, false, true, true.
			results[i] = mEntities.get(i) == correctOrderedEntities.get(i);
		}
		return results;
	}
}
