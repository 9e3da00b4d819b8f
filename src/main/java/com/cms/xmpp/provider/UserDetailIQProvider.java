/*
 * Builds a UserDetailPacket from an IQ payload of user profiles, with one UserDetailInfo per
 * userdetail element, in document order. A single loop advances the parser, copies each userdetail
 * element's attributes into that element's object by case-insensitive name, and stops at the
 * closing query tag or the end of the document. Every other element and event is skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.UserDetailPacket;
import com.cms.xmpp.packet.model.UserDetailInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserDetailIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int count;
		UserDetailPacket userPacket = new UserDetailPacket();
		// A new object is made for each userdetail element, so each element's attributes fill only
		// its own item, and fields it lacks keep their defaults.
		UserDetailInfo detail = new UserDetailInfo();
		do {
			int eventType = parser.next();
			String tagName = parser.getName();
			// The event type is checked first, so the null name that getName gives for text events
			// never reaches equalsIgnoreCase.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("userdetail")) {
				detail = new UserDetailInfo();
				count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// The first matching name wins. A non-numeric value for blood, height or any
					// other int field makes Integer.parseInt throw, which aborts the whole parse.
					if (name.equalsIgnoreCase("address")) {
						detail.setAddress(value);
					} else if (name.equalsIgnoreCase("birthday")) {
						detail.setBirthday(value);
					} else if (name.equalsIgnoreCase("blood")) {
						detail.setBlood(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("constellation")) {
						detail.setConstellation(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("createdate")) {
						detail.setCreatedate(value);
					}else if (name.equalsIgnoreCase("height")) {
						detail.setHeight(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("hobby")) {
						detail.setHobby(value);
					}else if (name.equalsIgnoreCase("hometown")) {
						detail.setHometown(value);
					}else if (name.equalsIgnoreCase("isadd")) {
						detail.setIsadd(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("isedit")) {
						// isedit is kept as its raw string, while isadd and isread are parsed to
						// int.
						detail.setIsedit(value);
					}else if (name.equalsIgnoreCase("ismarried")) {
						detail.setIsmarried(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("isread")) {
						detail.setIsread(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("maxtime")) {
						detail.setMaxtime(value);
					}else if (name.equalsIgnoreCase("school")) {
						detail.setSchool(value);
					}else if (name.equalsIgnoreCase("updatetime")) {
						detail.setUpdatetime(value);
					}else if (name.equalsIgnoreCase("userid")) {
						detail.setUserId(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("albumbg")) {
						detail.albumbg = value;
					}else if (name.equalsIgnoreCase("issetcirclebg")) {
						detail.issetcirclebg = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("username")) {
						detail.username = value;
					}else if (name.equalsIgnoreCase("avatar")) {
						detail.avatar = value;
					}else if (name.equalsIgnoreCase("sex")) {
						detail.sex = Integer.parseInt(value);
					}
				}
				// The item is added as soon as its start tag's attributes are read. No userdetail
				// end tag is needed, so self-closing and open elements are handled alike.
				userPacket.addItem(detail);
			} else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
					|| (eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
		} while (true);
		return userPacket;
	}

}
