/*
 * A vocabulary item of a unit, with phrase and keyphrase text in both languages and the names of
 * its image and audio files.
 */
package com.pelbeza.android.data;

/**
 * A word or phrase of a unit, with its picture and sounds.
 */
public final class Entity {
	public final Unit unit;
	public String image;
	public String phrase;
	public String phraseNative;
	public String keyphrase;
	public String keyphraseNative;
	public String phraseAudio;
	public String keyphraseAudio;

	public Entity(Unit unit) {
		this.unit = unit;
	}
}
