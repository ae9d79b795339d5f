/*
 * The four kinds of exercise step, repeated in ExerciseSession's sequence.
 */
package com.pelbeza.android.course;

public enum ExerciseType {
    ExerciseType1A,
    ExerciseType1B,
    ExerciseType2,
    ExerciseType3
}
