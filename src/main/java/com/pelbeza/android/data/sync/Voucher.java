/*
 * Voucher state synced as XML: a required status, an optional feature name and an optional unlock
 * time in seconds. The feature string is mapped to the Feature enum, which in turn sets how many
 * units the voucher unlocks. isValid and isNotExpired check status and time independently of each
 * other.
 */
package com.pelbeza.android.data.sync;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * For XML sync support (serialization)
 */
@Root
public class Voucher {

	public enum Feature {
		None, Partial8, Partial12, Partial16, Partial20, Full
	}

	@Element
	protected String status;

	@Element(required = false)
	protected String feature;

	@Element(required = false, name = "unlock_to")
	protected Long unlockTo;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFeature() {
		return feature;
	}

    /**
     * Matching ignores case; null or any unlisted name, including "none", gives None.
     */
    public Feature getFeatureEnum() {
        if(this.feature != null) {
            if ("full".equalsIgnoreCase(feature)) {
                return Feature.Full;
            } else if ("partial8".equalsIgnoreCase(feature)) {
                return Feature.Partial8;
            } else if ("partial12".equalsIgnoreCase(feature)) {
                return Feature.Partial12;
            } else if ("partial16".equalsIgnoreCase(feature)) {
                return Feature.Partial16;
            } else if ("partial20".equalsIgnoreCase(feature)) {
                return Feature.Partial20;
            }
        }
        return Feature.None;
    }

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public Long getUnlockTo() {
		return unlockTo;
	}

	public void setUnlockTo(Long unlockTo) {
		this.unlockTo = unlockTo;
	}

	/**
	 * Indicates whether the voucher status is valid
	 */
	public final boolean isValid() {

		// Only the status text valid, in any letter case, counts.
		return status != null && "valid".equalsIgnoreCase(status);
	}

	/**
	 * Verifies that we have not yet reached the unlock_to time. If unlock_to is null,
	 * then we return false as well.
	 */
	public final boolean isNotExpired() {
		if (unlockTo == null) {
			return false;
		} else {
			long currentTimestamp = System.currentTimeMillis() / 1000;
			// Equal times still count as not expired, so unlockTo 500 stays good through second
			// 500.
			return currentTimestamp <= unlockTo; //we're still good
		}
	}

	/**
	 * Goes through getFeatureEnum, so "PARTIAL12" gives 3 and an unknown feature gives 0.
	 */
	public int getNumberOfUnlockedUnits() {
		int units = 0;
        switch(getFeatureEnum()) {
            case Partial8: units = 2;
                break;

            case Partial12: units = 3;
                break;

            case Partial16: units = 4;
                break;

            case Partial20: units = 5;
                break;

            case Full: units = 35;
                break;

            case None: units = 0;
                break;
        }
		return units;
	}
}
