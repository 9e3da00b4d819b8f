package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

/**
 * Stand-in for the app's Smack 3.x fork: a failure of the connection or of a login, with the
 * server's error where it sent one.
 */
public class XMPPException extends Exception {

	private static final long serialVersionUID = 1L;

	private XMPPError error;

	public XMPPException(String message) {
		super(message);
	}

	public XMPPException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMPPException(XMPPError error) {
		super(error.getMessage() != null ? error.getMessage() : error.getCondition());
		this.error = error;
	}

	public XMPPError getXMPPError() {
		return error;
	}
}
