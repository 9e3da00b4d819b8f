/*
 * Builds a SET IQ in the mos:iq:checkpwd namespace that sends only a hash of the connection id
 * joined to the password, never the password itself.
 */
package com.cms.xmpp.packet;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class CheckPasswordPacket extends IQ {

	private String mDigest = null;

	public CheckPasswordPacket() {
		super();
		this.setType(IQ.IqType.SET);
	}

	/**
	 * 构造函数
	 * 
	 * @param connectionId
	 *            连接标识
	 * @param password
	 *            密码
	 */
	public CheckPasswordPacket(String connectionId, String password) {
		this();
		this.setDigest(connectionId, password);
	}

	public String getDigest() {
		return mDigest;
	}

	/**
	 * 设置Digest <br/>
	 * Digest="hash(connectionId+password)"
	 * 
	 * @param connectionId
	 *            连接标识
	 * @param password
	 *            密码
	 */
	public void setDigest(String connectionId, String password) {
		// This is plain string concatenation, so id "ab" with password "cd" gives the same hash
		// input, "abcd", as id "a" with password "bcd".
		this.mDigest = StringUtils.hash(connectionId + password);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<query xmlns=\"mos:iq:checkpwd\">");
		// A null digest, as left by the no-argument constructor, or a blank one gives an empty
		// query element.
		if (mDigest != null && mDigest.trim().length() > 0) {
			buf.append("<digest>").append(mDigest).append("</digest>");
		}
		buf.append("</query>");
		return buf.toString();
	}

}
