/*
 * Holds a user's synced progress: account details, the last completed unit, a sync timestamp, a
 * capped mistake list, and premium and voucher state, all serialized by Simple XML as a progress
 * element. Premium and voucher state are each paired with an MD5 tag. Each tag is built from its
 * values, the email, a caller-supplied instance id and the API token from CourseManager, and
 * isPremium and verifyVoucherTag recompute it and compare. Changing any input of a tag without
 * recomputing it makes the stored tag stop matching, so the premium setters that take an instance
 * id refresh the tag themselves.
 */
package com.pelbeza.android.data.sync;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.data.Entity;
import com.pelbeza.android.data.Mistake;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.FileUtils;

import java.util.List;
import java.util.Vector;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * For XML sync support (serialization)
 */
@Root(name = "progress")
public class Progress extends ProgressBase {

	//---------------------- User info -----------------------------------
	@Element(required = false)
	protected String email = null;

	@Element(name = "uname", required = false)
	protected String userName = null;

	@Element(required = false, name = "pw")
	protected String password = null;

	@Element(required = false)
	protected String lastCompletedUnit = null;

	@Element(required = false)
	protected long syncTimestamp = 0;

	/**
	 * Kept free of duplicates and at most 30 entries long by addMistake.
	 */
	@ElementList(required = false)
	private List<Mistake> mistakes;

	/**
	 * Compared against the current time in seconds by isPremium; null makes isPremium return
	 * false.
	 */
	@Element(required = false, name = "premium_end")
	protected Long premiumEnd;

	/**
	 * isPremium treats only 1 as premium; 0 gives an empty tag.
	 */
	@Element(required = false)
	protected int premium;

	/**
	 * Digest over premium, premiumEnd, email and instance id; see computePremiumTag.
	 */
	@Element(name = "tag2", required = false)
	protected String tagPremium;

	@Element(required = false)
	protected Voucher voucher;

	/**
	 * @see #getTagVoucher()
	 */
	@Element(name = "tag1", required = false)
	protected String tagVoucher;


    //----------------------------------------------------------------------------------------------
    //-- general Stuff
    //----------------------------------------------------------------------------------------------

	private Progress(byte ignored) {

		// Defaults for a new record: timestamp 0, "none" as last unit, an empty mistake list and
		// premium 0.
		this.setSyncTimestamp(0L);
		this.setLastCompletedUnit("none");
		this.mistakes = new Vector<Mistake>();
		this.premium = 0;
	}

	public Progress() {
		this((byte)0);
	}

	public void setBerries(int berries, String instanceIdentifier) {
		this.setBerries(berries);
	}

	//----------------------------------------------------------------------------------------------
	//-- User info
	//----------------------------------------------------------------------------------------------

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String name) {
		this.userName = name;
	}

	/**
	 * @param unitId The unit name to set
	 */
	public void setLastCompletedUnit(String unitId) {
		this.lastCompletedUnit = unitId;
	}

	public String getLastCompletedUnit() {
		return lastCompletedUnit;
	}

	public void setSyncTimestamp(long timestampInSeconds) {
		this.syncTimestamp = timestampInSeconds;
	}

	public long getSyncTimestamp() {
		return this.syncTimestamp;
	}

    //----------------------------------------------------------------------------------------------
    //-- Mistakes
    //----------------------------------------------------------------------------------------------

	/**
	 * Add a new mistake entry to this course
	 */
	public final void addMistake(String cid, Entity entity) {

		// Equality with existing entries is decided by Mistake.equals; a duplicate, or any new
		// mistake once 30 are held, is dropped without notice.
		Mistake newMistake = new Mistake(entity, cid);

		// do we have this mistake already?
		if (!this.mistakes.contains(newMistake)) {
			// prevent mistakes from growing infinitely
			if (this.mistakes.size() < 30) {
				this.mistakes.add(newMistake);
			}
		}
	}

	/**
	 * Remove a mistake corresponding to an entity
	 */
	public final void removeMistake(Entity entity) {
		// Matches on the entity's image name after FileUtils.removeExtension; only the first match
		// goes, and breaking right after the removal stops the for-each iterator from running on
		// the changed list, which could throw ConcurrentModificationException.
		for (Mistake mistake : mistakes) {
			if (mistake.entityImageName.equals(FileUtils.removeExtension(entity.image))) {
				this.mistakes.remove(mistake);
				break;
			}
		}
	}

	/**
	 * Get all the mistakes of the current course
	 */
	public List<Mistake> getMistakes() {
		// Returns the live list, so changes made through it bypass the 30-entry cap and the
		// duplicate check.
		return this.mistakes;
	}

    //----------------------------------------------------------------------------------------------
    //-- Premium handling
    //----------------------------------------------------------------------------------------------

    public int getPremium() {
        return premium;
    }

    /**
     * Sets the value alone, leaving tagPremium computed from the old one; setPremium(int, String)
     * refreshes both.
     */
    public void setPremium(int premium) {
        this.premium = premium;
    }

	public void setPremium(int premium, String instanceId) {
		this.setPremium(premium);
		updatePremiumTag(instanceId);
	}

    public Long getPremiumEnd() {
        return premiumEnd;
    }

    private void setPremiumEnd(Long premiumEnd) {
        this.premiumEnd = premiumEnd;
    }


    /**
     * Update the premium end and updates the premium tag as well
     */
    public final void updatePremiumEnd(Long premiumEnd, String instanceId) {
        // premiumEnd is part of the tag, so both are updated together.
        this.premiumEnd = premiumEnd;
        this.updatePremiumTag(instanceId);
    }

	/**
	 * Indicates whether the current user is a premium user
	 */
	public final boolean isPremium(String instanceId) {

		// Three checks in order: premium is 1, the stored tag equals the recomputed one ignoring
		// case, and premiumEnd in seconds is not before now; for example premium 1 with a matching
		// tag and premiumEnd 500 gives false once the clock is past 500 seconds.
		if (this.premium == 1) {

			//check the premium tag first
			boolean valid = false;
			if (tagPremium != null) {
				String localtag = computePremiumTag(instanceId);

				String tagMessage = "Progress::premium::localtag=" + localtag + ", tag=" + this.tagPremium;

				// Ignoring case lets a digest in either hex case match.
				valid = tagPremium.equalsIgnoreCase(localtag);
			}

			if (valid) {
				//premium_end must be present and not yet passed
				if (this.premiumEnd != null) {
					long currentTimestamp = System.currentTimeMillis() / 1000;
					if (this.premiumEnd >= currentTimestamp) {
						return true; //we're good
					}
				}
			}
		}


		//no, we don't have premium
		return false;

	}

	public Voucher getVoucher() {
		return voucher;
	}

	public void setVoucher(Voucher voucher) {
		this.voucher = voucher;
	}

	public String getTagVoucher() {
		return tagVoucher;
	}

	public void setTagVoucher(String tagVoucher) {
		this.tagVoucher = tagVoucher;
	}

	public String getTagPremium() {
		return tagPremium;
	}

	public void setTagPremium(String tagPremium) {
		this.tagPremium = tagPremium;
	}

	/**
	 * Computes the tag for the voucher
	 */
	public final String computeVoucherTag(String instanceId) {
		// No voucher gives an empty tag.
		if (voucher == null) {
			return "";
		}

		// A null unlockTo adds nothing and a null email adds the text null; feature "full",
		// unlockTo 500, email "e" and id "X" give "full500eX" before the token is appended.
		String source =
				voucher.feature + (voucher.unlockTo != null ? voucher.unlockTo : "") + email + instanceId;

		return PelbezaUtils.md5(source + CourseManager.getInstance().getApiToken());
	}

	/**
	 * Verify the voucher tag
	 */
	public final boolean verifyVoucherTag(String instanceId) {
		// With no stored tag the check always fails.
		if (tagVoucher == null) {
			return false;
		}

		String localtag = computeVoucherTag(instanceId);

		String tagMessage = "Progress::voucher::localtag=" + localtag + ", tag=" + this.tagVoucher;

		return tagVoucher.equalsIgnoreCase(localtag);
	}

	/**
	 * Computes the tag for the premium token
	 */
	private String computePremiumTag(String instanceId) {

		String debugMessage = "Progress::computeTagPremium: "
		                   + premium + "|" + premiumEnd + "|" + email + "|" + instanceId;

		// Premium 0 yields an empty tag, so no digest is formed.
		if (this.premium == 0) {
			return "";
		}
		// Premium 1, premiumEnd 500, email "e" and id "X" give "1500eX"; the API token is appended
		// before hashing.
		String source =
				String.valueOf(premium) + (this.premiumEnd != null ? this.premiumEnd : "") + email + instanceId;

		return PelbezaUtils.md5(source + CourseManager.getInstance().getApiToken());
	}

	/**
	 * Updates the local premium tag
	 */
	private void updatePremiumTag(String instanceId) {
		String debugMessage = "Progress::updateTagPremium: udid=" + instanceId;
		this.setTagPremium(computePremiumTag(instanceId));
	}

}
