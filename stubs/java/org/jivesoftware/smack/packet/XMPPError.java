package org.jivesoftware.smack.packet;

/**
 * Stand-in for the app's Smack 3.x fork: the error a stanza or a failed login carries. The
 * message is the text the server wrote for the user.
 */
public class XMPPError {

	private final int code;
	private final String condition;
	private final String message;

	public XMPPError(int code, String condition, String message) {
		this.code = code;
		this.condition = condition;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getCondition() {
		return condition;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return code + " " + condition + (message != null ? ": " + message : "");
	}
}
