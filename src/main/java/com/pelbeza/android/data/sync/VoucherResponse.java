/*
 * Server reply to a voucher check, read by Simple XML as voucher_check, adding a tag and a
 * response message to the voucher fields. The reply counts as successful when its tag equals an
 * MD5 of status, feature, unlock time and the hash salt from CourseManager.
 */
package com.pelbeza.android.data.sync;

import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.util.PelbezaUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "voucher_check")
public class VoucherResponse extends Voucher {

    @Element(required = false)
    private String tag;

    @Element(required = false, name= "response_message")
    private String responseMessage;

    public String getResponseMessage() {
        return responseMessage;
    }
    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
    public String getTag() {
        return tag;
    }
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The answer counts only when it comes from the server.
     */
    public final boolean isSuccessful() {
        // Does not test whether status reads valid; isValid does that separately.
        return isTagValid();
    }

    /**
     * Verifies the tag of the voucher response, so we can make sure it comes from the server.
     *
     * @return True if the tag matches the locally computed one, false otherwise.
     */
    public final boolean isTagValid() {

        // Status and feature are required parts of the digest; missing either, or the tag, makes
        // the check fail.
        if (tag != null && status != null && this.feature != null) {

            // calculate the local tag
            String source = status + feature;
            if (this.unlockTo != null) {
                // Status "valid", feature "full" and unlockTo 500 give "validfull500"; with no
                // unlockTo the source is "validfull".
                source += unlockTo;
            }

            String localtag = PelbezaUtils.md5(source + CourseManager.getInstance().getHashSalt());

            String tagMessage = "localtag=" + localtag + ", tag=" + this.tag;

            //check if we have a match...
            return tag.equalsIgnoreCase(localtag);

        } else {
            return false;
        }
    }
}
