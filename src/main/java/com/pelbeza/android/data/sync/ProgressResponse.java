/*
 * Server reply to a sync, read by Simple XML as a progress element, carrying the user name,
 * premium flag and end time plus a tag that shows they came from the server. The tag is checked
 * against an MD5 of premium, premiumEnd and the hash salt from CourseManager, which differs from
 * the API token used for the local tags in Progress.
 */
package com.pelbeza.android.data.sync;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.util.PelbezaUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * For XML sync support (serialization)
 */
@Root(name = "progress")
public class ProgressResponse extends ProgressBase {

	@Element
	protected String tag;

	@Element(name = "uname", required = false)
	protected String userName;

    @Element
    protected int premium;

    @Element(required = false, name = "premium_end")
    protected Long premiumEnd;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPremium() {
		return premium;
	}

    public void setPremium(int premium) {
		this.premium = premium;
	}

	public Long getPremiumEnd() {
		return premiumEnd;
	}

	public void setPremiumEnd(Long premiumEnd) {
		this.premiumEnd = premiumEnd;
	}

	/**
	 * Premium data counts only when premium_end is present and the tag comes from the server.
	 */
	public final boolean hasPremiumData() {
		// premiumEnd is tested first, so isTagValid never sees it as null on this path.
		return premiumEnd != null && isTagValid();
	}

	/**
	 * Verifies the tag of the sync response, so we can make sure it comes from the server.
	 *
	 * @return True if the tag matches the locally computed one, false otherwise.
	 */
	public final boolean isTagValid() {

		if (tag == null) {
			return false;
		}

		// Needs premiumEnd set, as its toString is called; premium 1 and premiumEnd 500 hash
		// "1500" followed by the salt.
		String localtag = PelbezaUtils.md5(
				String.valueOf(premium) +
						premiumEnd.toString() +
						CourseManager.getInstance().getHashSalt());

		String tagMessage = "localtag=" + localtag + ", tag=" + this.tag;

		return tag.equalsIgnoreCase(localtag);
	}

}
