/*
 * A dialogue question with exactly three answer slots filled in place; slot 0 holds the correct
 * answer.
 */
package com.pelbeza.android.data;

/**
 * A question on the dialogue; answers[0] is the right one.
 */
public final class Question {
	public final Unit unit;
	public String question;
	public final String[] answers = new String[3];

	public Question(Unit unit) {
		this.unit = unit;
	}
}
