/*
 * Possible results of CourseManager.getUnitAction, telling the caller what to do next for a unit.
 */
package com.pelbeza.android.course;

public enum UnitAction {
    SHOW_UNIT_OVERVIEW,
    SHOW_PURCHASE_SCREEN,
    DOWNLOAD_COURSE_CONTENT,
    UNZIP_COURSE_CONTENT,
    INSUFFICIENT_DISK_SPACE
}
