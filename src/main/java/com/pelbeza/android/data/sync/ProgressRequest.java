/*
 * Payload written as the sync root element. It combines the email, berries and lus copied from a
 * Progress with the credentials given, which are written as the pw element; berries and lus are
 * fields from ProgressBase.
 */
package com.pelbeza.android.data.sync;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * For XML sync support (serialization): the progress sent to the server with the login.
 * Email and credentials are required, so a request without them can't be written.
 */
@Root(name = "sync")
public class ProgressRequest extends ProgressBase {

	@Element
	protected String email;

	@Element(name = "pw")
	protected String credentials;

	public ProgressRequest(Progress progress, String credentials) {
		this.email = progress.getEmail();
		this.credentials = credentials;
		this.berries = progress.getBerries();
		this.lus = progress.getLus();
	}
}
