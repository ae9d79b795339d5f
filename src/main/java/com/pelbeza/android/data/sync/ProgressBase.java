/*
 * Shared part of the sync record: the berry count, which is a required element, and the optional
 * list of per-unit progress entries; findLearningUnit looks entries up by id.
 */
package com.pelbeza.android.data.sync;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Provides basic progress information that is transferred from/to the server on SYNC
 */
public class ProgressBase {

	//----------------------- Learning units ----------------------------------
	@Element
	protected int berries = 0;

	/**
	 * Starts as an empty list, so lookups work before any sync fills it.
	 */
	@ElementList(required = false)
	protected List<LearningUnit> lus = new Vector<LearningUnit>();

    //----------------------------------------------------------------------------------------------
    //-- Getters/Setters
    //----------------------------------------------------------------------------------------------

    public int getBerries() {
        return berries;
    }

    public void setBerries(int berries) {
        this.berries = berries;
    }

    public List<LearningUnit> getLus() {
        return lus;
    }

    public void setLus(List<LearningUnit> lus) {
        this.lus = lus;
    }

   /**
	 * Finds a learning unit.
	 *
	 * @param luId - the id of the learning unit
	 */
	public final LearningUnit findLearningUnit(String luId) {
		// Linear scan returning the first entry whose id equals luId exactly, or null when none
		// does.
		for (LearningUnit lu : this.lus) {
			if (lu.getLuid().equals(luId)) {
				return lu;
			}
		}
		return null;
	}

}
