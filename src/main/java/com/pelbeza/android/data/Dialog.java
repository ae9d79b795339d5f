/*
 * A unit's dialogue title and text in both languages plus its audio name, tied to the owning Unit.
 */
package com.pelbeza.android.data;

/**
 * The dialogue of a unit, in the learning language and in the interface language.
 */
public final class Dialog {
	public final Unit unit;
	public String title;
	public String titleNative;
	public String text;
	public String textNative;
	public String audio;

	public Dialog(Unit unit) {
		this.unit = unit;
	}
}
