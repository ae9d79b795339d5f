/*
 * Word-order exercise built from the first entity only, so entities must not be empty.
 */
package com.pelbeza.android.data;

import java.util.Vector;

/**
 * Put the words of the first entity's keyphrase (or else its phrase) in order.
 */
public final class Exercise2 extends Exercise {
	public final String keyphrase;
	public final String keyphraseNative;
	public int mistakes;

	public Exercise2(Vector<Entity> entities) {
		super(entities);
		Entity entity = entities.get(0);
		// When keyphrase is null, both strings come from the phrase fields, so the target and its
		// translation always form one pair.
		boolean hasKeyphrase = entity.keyphrase != null;
		this.keyphrase = hasKeyphrase ? entity.keyphrase : entity.phrase;
		this.keyphraseNative = hasKeyphrase ? entity.keyphraseNative : entity.phraseNative;
	}
}
