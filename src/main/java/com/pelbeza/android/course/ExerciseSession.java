/*
 * Keeps the learner's session in static fields: the loaded courses with an index by id, the
 * current course and unit, a mistakes-review flag, and the exercise data callers set. A fixed
 * ten-step sequence of exercise types is walked by exerciseIndex, and getCurrentExercise reads the
 * exercises array at the same index. loadCourses must run before getCourseById or
 * findEntityByImage, because the id index is null until then. findEntityByImage turns a Mistake's
 * image name into its Entity, parsing the unit's content on demand.
 */
package com.pelbeza.android.course;

import android.content.Context;

import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.DialogExercise;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Exercise;
import com.pelbeza.android.data.Mistake;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.data.parser.UnitContentParser;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public final class ExerciseSession {
    private static List<Course> courses;
    private static Course currentCourse;
    private static Unit currentUnit;
    private static HashMap<String, Course> coursesById;
    /**
     * Ten steps, with types repeated. The position in this array is the exercise position used
     * everywhere via exerciseIndex.
     */
    private static ExerciseType[] exerciseTypes = new ExerciseType[]{ExerciseType.ExerciseType1A, ExerciseType.ExerciseType1B, ExerciseType.ExerciseType2, ExerciseType.ExerciseType3, ExerciseType.ExerciseType1A, ExerciseType.ExerciseType2, ExerciseType.ExerciseType1B, ExerciseType.ExerciseType3, ExerciseType.ExerciseType1A, ExerciseType.ExerciseType1B};
    private static Exercise[] exercises;
    private static DialogExercise[] dialogExercises;
    private static Vector<Entity> entities;
    private static boolean mistakesReview = false;
    /**
     * nextExercise and previousExercise move this without bounds. Only getCurrentExerciseType
     * checks the range.
     */
    private static int exerciseIndex = 0;

    public static void loadCourses(Context context, String interfaceLanguage) {
        coursesById = new HashMap<>();
        courses = Course.loadAll(context, interfaceLanguage);
        for (Course course : courses) {
            coursesById.put(course.cid, course);
        }
    }

    /**
     * True after any loadCourses call, even one that loaded no courses.
     */
    public static boolean hasCourses() {
        return coursesById != null;
    }

    public static void setMistakesReview(boolean mistakesReview) {
        ExerciseSession.mistakesReview = mistakesReview;
    }

    public static boolean isMistakesReview() {
        return mistakesReview;
    }

    /**
     * The parser fills the unit in place. On an IO error the trace is printed and the unit keeps
     * whatever it had.
     */
    public static void loadUnitContent(Context context, String learningLanguage, Unit unit) {
        try {
            UnitContentParser.parseUnitContent(CourseFiles.openDataLearnXml(context, unit), learningLanguage, unit);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<Course> getCourses() {
        return courses;
    }

    public static Course getCourseById(String courseId) {
        return coursesById.get(courseId);
    }

    public static Unit getCurrentUnit() {
        return currentUnit;
    }

    public static void setCurrentCourse(Course course) {
        currentCourse = course;
    }

    public static void setCurrentUnit(Unit unit) {
        currentUnit = unit;
    }

    public static ExerciseType[] getExerciseTypes() {
        return exerciseTypes;
    }

    public static ExerciseType getCurrentExerciseType() {
        // Outside 0 to 9 there is no step, so this gives null instead of throwing.
        if (exerciseIndex < 0 || exerciseIndex >= exerciseTypes.length) {
            return null;
        }
        return exerciseTypes[exerciseIndex];
    }

    public static void nextExercise() {
        exerciseIndex++;
    }

    public static void previousExercise() {
        exerciseIndex--;
    }

    public static void resetExerciseIndex() {
        exerciseIndex = 0;
    }

    /**
     * With ten steps, index 9 or anything beyond it counts as last.
     */
    public static boolean isLastExercise() {
        return exerciseIndex >= exerciseTypes.length - 1;
    }

    public static boolean isFirstExercise() {
        return exerciseIndex <= 0;
    }

    public static void setExercises(Exercise[] newExercises) {
        exercises = newExercises;
    }

    public static Exercise getExercise(int i) {
        return exercises[i];
    }

    public static Exercise getCurrentExercise() {
        // Shares exerciseIndex with the type sequence, so the exercises array is read at the same
        // positions.
        return exercises[exerciseIndex];
    }

    public static int getExerciseIndex() {
        return exerciseIndex;
    }

    public static void setEntities(Vector<Entity> newEntities) {
        entities = newEntities;
    }

    public static Vector<Entity> getEntities() {
        return entities;
    }

    public static void setDialogExercises(DialogExercise[] newDialogExercises) {
        dialogExercises = newDialogExercises;
    }

    public static DialogExercise getDialogExercise(int i) {
        return dialogExercises[i];
    }

    // The unit id is the part of the image name before its third underscore
    private static Entity findEntityByImage(Context context, String courseId, String imageName) {
        int i = 0;
        // For "ab_cd_ef_gh", i becomes 3, 6, then 9, giving "ab_cd_ef"; fewer than
        // three underscores returns null.
        for (int n = 0; n < 3; n++) {
            i = imageName.indexOf('_', i) + 1;
            if (i == 0) {
                return null;
            }
        }
        String unitId = imageName.substring(0, i - 1);
        Unit unit = getCourseById(courseId).findUnit(unitId);
        // A null dialog marks a unit whose content has not been parsed yet.
        if (unit.dialog == null) {
            loadUnitContent(context, PelbezaApplication.getInstance().getLearningLanguage(), unit);
        }
        if (unit.entities != null) {
            for (Entity entity : unit.entities) {
                // The entity's image is compared without its extension, so an image "x.png"
                // matches the name "x".
                if (imageName.equals(FileUtils.removeExtension(entity.image))) {
                    return entity;
                }
            }
        }
        return null;
    }

    public static Entity getEntityForMistake(Context context, Mistake mistake) {
        return findEntityByImage(context, mistake.cid, mistake.entityImageName);
    }
}
