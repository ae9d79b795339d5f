/*
 * Multiple-choice item built from a Question. The answers are copied and shuffled for display,
 * while the question's own array keeps the original order, whose first answer is the right one,
 * for grading.
 */
package com.pelbeza.android.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One dialogue question with its answers in shuffled order.
 */
public final class DialogExercise {
	public enum State {
		InProgress, Passed, Failed
	}

	private final Question question;
	public final String mquestion;
	public final List<String> mAnswers;
	public String choosenAnswer;
	public State state = State.InProgress;

	public DialogExercise(Question question) {
		this.question = question;
		this.mquestion = question.question;
		this.mAnswers = new ArrayList<String>(3);
		Collections.addAll(this.mAnswers, question.answers);
		Collections.shuffle(this.mAnswers);
	}

	/**
	 * The chosen answer passes when it is the question's first answer.
	 */
	public final void evaluateAnswer() {
		// Compared by string value, so a null choice fails and a duplicate text equal to the right
		// answer passes; state stays InProgress until this runs.
		state = question.answers[0].equals(choosenAnswer) ? State.Passed : State.Failed;
	}
}
