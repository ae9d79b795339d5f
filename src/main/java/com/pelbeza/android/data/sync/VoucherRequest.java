/*
 * Payload written as voucher_request. code and checksum are required elements, while email is
 * optional and is omitted from the XML when null.
 */
package com.pelbeza.android.data.sync;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * For XML sync support (serialization): a voucher code sent to the server for checking.
 */
@Root(name = "voucher_request")
public class VoucherRequest {

	@Element
	protected String code;

	@Element(required = false)
	protected String email;

	@Element
	protected String checksum;

	public VoucherRequest(String code, String email, String checksum) {
		this.code = code;
		this.email = email;
		this.checksum = checksum;
	}
}
