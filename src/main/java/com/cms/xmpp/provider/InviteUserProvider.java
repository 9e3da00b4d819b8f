/*
 * Parses an invited-user listing into an InviteUserPacket. An inviteusers element supplies
 * permission and status attributes to an InviteUsersInfo, and each inviteuser element that follows
 * adds an InviteUserInfo to it. The group is attached to the packet at the closing query tag, the
 * one event that ends this loop.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.InviteUserPacket;
import com.cms.xmpp.packet.model.InviteUserInfo;
import com.cms.xmpp.packet.model.InviteUsersInfo;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class InviteUserProvider implements IQProvider {

	@Override
	public InviteUserPacket parseIQ(XmlPullParser parser) throws Exception {
		InviteUserPacket iq = new InviteUserPacket();
		boolean done = false;
		String elementName;
		InviteUsersInfo olist = null;
		String key;
		InviteUserInfo user = null;

		do {
			int eventType = parser.next();
			elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("inviteusers")) {
				int num = parser.getAttributeCount();
				olist = new InviteUsersInfo();
				// Element names match case-insensitively, but attribute names here are matched
				// case-sensitively with equals. Checkpower and the p_ values go through
				// Integer.parseInt, while isactive and isrefuse stay strings.
				for (int i = 0; i < num; i++) {
					key = parser.getAttributeName(i);
					if (key.equals("checkpower"))
						olist.setCheckPower(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equals("isactive"))
						olist.setIsActive(parser.getAttributeValue(i));
					else if (key.equals("isrefuse"))
						olist.setIsRefuse(parser.getAttributeValue(i));
					else if (key.equals("p_manage"))
						olist.setP_manage(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equals("p_user"))
						olist.setP_user(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equals("p_department"))
						olist.setP_department(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equals("p_role"))
						olist.setP_role(Integer.parseInt(parser.getAttributeValue(i)));
					else if (key.equals("userid"))
						olist.setUserId(parser.getAttributeValue(i));
				}
			} else if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("inviteuser")) {
				user = new InviteUserInfo();
				int num = parser.getAttributeCount();
				for (int i = 0; i < num; i++) {
					key = parser.getAttributeName(i);
					if (key.equals("createdate"))
						user.setCreateDate(parser.getAttributeValue(i));
					else if (key.equals("departname"))
						user.setDepartname(parser.getAttributeValue(i));
					else if (key.equals("email"))
						user.setEmail(parser.getAttributeValue(i));
					else if (key.equals("mobile"))
						user.setMobile(parser.getAttributeValue(i));
					else if (key.equals("realname"))
						user.setRealName(parser.getAttributeValue(i));
					else if (key.equals("userid"))
						user.setUserId(parser.getAttributeValue(i));
				}
				// Each user joins the group created by the most recent inviteusers start tag, so
				// that tag is expected before any inviteuser.
				olist.addItem(user);
			} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")) {
				// Each inviteusers start tag replaces olist, so only the group held at this point
				// reaches the packet.
				iq.addItem(olist);
				done = true;
			}
		} while (!done);
		return iq;
	}
}
