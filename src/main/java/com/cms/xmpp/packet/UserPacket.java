/*
 * IQ in the mos:iq:user namespace that carries an optional maxtime attribute and a list of
 * UserInfo entries. addUser appends entries. getChildElementXML writes the attribute when maxtime
 * is non-null. It then writes either the entries between open and close tags or, when the list is
 * empty, a self-closed tag.
 */
package com.cms.xmpp.packet;

import com.cms.xmpp.packet.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class UserPacket extends IQ {

	public static final String ELEMENT_NAME = "query";
	public static final String NAME_SPACE = "mos:iq:user";

	public static final String ATTRIBUTE_MAX_TIME = "maxtime";

	private String maxtime;
	private List<UserInfo> users = new ArrayList<UserInfo>();

	public String getMaxTime() {
		return maxtime;
	}

	public void setMaxTime(String maxTime) {
		this.maxtime = maxTime;
	}

	public List<UserInfo> getUsers() {
		// Returns the field itself, not a copy, so callers can change the entries directly.
		return users;
	}

	public void addUser(UserInfo user) {
		users.add(user);
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		buf.append(String.format("<%s xmlns=\"%s\"", ELEMENT_NAME, NAME_SPACE));
		if (maxtime != null) {
			buf.append(String.format(" %s=\"%s\"", ATTRIBUTE_MAX_TIME, maxtime));
		}
		// For example, maxtime "5" with no users gives <query xmlns="mos:iq:user" maxtime="5"/>.
		if (users.size() > 0) {
			buf.append(">");
			for (UserInfo info : users) {
				buf.append(info.toXML());
			}
			buf.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			buf.append("/>");
		}
		return buf.toString();
	}
}
