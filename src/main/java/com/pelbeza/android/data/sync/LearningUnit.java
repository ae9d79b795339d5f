/*
 * Per-unit progress record serialized by Simple XML as an lu element: the unit id is required,
 * while the three counters are optional and stay null when absent.
 */
package com.pelbeza.android.data.sync;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * For XML sync support (serialization)
 */
@Root(name = "lu")
public class LearningUnit {

	@Element
    private String luid = null;

    @Element(required = false)
    private Integer reading = null;

    @Element(required = false)
    private Integer dialog = null;

    @Element(required = false)
    private Integer review = null;

    /**
     * Lets Simple create the object before filling its fields from XML.
     */
    public LearningUnit() {}

    public LearningUnit(String luid) {
        this.luid = luid;
    }

    public String getLuid() {
        return luid;
    }

    public void setLuid(String luid) {
        this.luid = luid;
    }

    public Integer getReading() {
        return reading;
    }

    public void setReading(Integer reading) {
        this.reading = reading;
    }

    public Integer getDialog() {
        return dialog;
    }

    public void setDialog(Integer dialog) {
        this.dialog = dialog;
    }

    public Integer getReview() {
        return review;
    }

    public void setReview(Integer review) {
        this.review = review;
    }
}
