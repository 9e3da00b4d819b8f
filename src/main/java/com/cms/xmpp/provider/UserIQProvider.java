/*
 * Builds a UserPacket from an IQ payload of users: the query element's maxtime goes onto the
 * packet, and each user element becomes a UserInfo carrying its sector memberships. parseIQ walks
 * the top level. For each user start tag it reads the attributes and then calls parseUserSector,
 * which shares the parser and consumes events up to and including that user's end tag. Parsing
 * ends at the closing query tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.UserPacket;
import com.cms.xmpp.packet.model.UserInfo;
import com.cms.xmpp.packet.model.UserSectorInfo;

import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class UserIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		UserPacket userPacket = new UserPacket();
		int eventType;
		String tagName;
		boolean started = false;
		while (true) {
			// The first pass reads the current event without advancing, because the parser may
			// already sit on the query start tag; calling next() first would skip that tag and
			// lose its maxtime. Later passes advance as usual.
			eventType = started ? parser.next() : parser.getEventType();
			started = true;
			tagName = parser.getName();
			// Only maxtime is taken from query; any other attribute on it is ignored.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("query")) {
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("maxtime")) {
						userPacket.setMaxTime(value);
					}
				}
			}
			else if ((eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("user"))) {
				int count = parser.getAttributeCount();
				UserInfo userInfo = new UserInfo();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					// Names compare case-insensitively, and in this else-if chain the first match
					// wins. A non-numeric value for sex, sort, id, dis, res, isdel or normal
					// throws NumberFormatException out of parseIQ, whether it goes through
					// parseInt or valueOf.
					if (name.equalsIgnoreCase("avatar")) {
						userInfo.setAvatar(value);
					} else if (name.equalsIgnoreCase("desc")) {
						userInfo.setDescription(value);
					} else if (name.equalsIgnoreCase("email")) {
						userInfo.setEmail(value);
					}
					else if (name.equalsIgnoreCase("mobile")) {
						userInfo.setMobile(value);
					}
					else if (name.equalsIgnoreCase("sex")) {
						userInfo.setSex(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("sort")) {
						userInfo.setSort(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("tel")) {
						userInfo.setTelephone(value);
					}
					else if(name.equalsIgnoreCase("id")){
						userInfo.setUserId(Integer.parseInt(value));
					}
					else if (name.equalsIgnoreCase("name")) {
						userInfo.setUserName(value);
					}
					else if(name.equalsIgnoreCase("dis")){
						userInfo.setDisabled(Integer.valueOf(value));
					}
					else if(name.equalsIgnoreCase("res")){
						userInfo.setResignation(Integer.valueOf(value));
					}
					else if(name.equalsIgnoreCase("updatetime")){
						userInfo.setUpdateTime(value);
					}
					else if(name.equalsIgnoreCase("isdel")){
						userInfo.setIsDel(Integer.parseInt(value));
					}
					else if(name.equalsIgnoreCase("followuids")){
						userInfo.setFollowUids(value);
					}else if(name.equalsIgnoreCase("extnumber")){
						userInfo.setExtnumber(value);
					}else if(name.equalsIgnoreCase("normal")){
						userInfo.setNormal(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("res")){
						userInfo.res = Integer.parseInt(value);
					}else if(name.equalsIgnoreCase("mobilephoneispublic")){
						userInfo.mobilephoneispublic = Integer.parseInt(value);
					}
				}
				// Sectors are read before the user is added. parseUserSector consumes this user's
				// end tag, so the next event read here lies after the user.
				parseUserSector(userInfo, parser);
				userPacket.addUser(userInfo);
			}
			else if ((eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
					|| (eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
		}
		return userPacket;
	}
	
	/**
	 * Adds one UserSectorInfo per sector child to the list returned by userInfo.getSectors(), and
	 * stops at the enclosing user end tag. A user with no sectors adds nothing.
	 */
	private void parseUserSector(UserInfo userInfo, XmlPullParser parser) throws Exception {
		int eventType;
		String tagName;
		List<UserSectorInfo> sectors = userInfo.getSectors();
		while(true) {
			eventType = parser.next();
			tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("sector")) {
				int count = parser.getAttributeCount();
				// A missing attribute falls back to rid 0, did 0 or isMain false.
				int rid = 0, did = 0;
				boolean isMain = false;
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					if (name.equalsIgnoreCase("did")) {
						did = Integer.parseInt(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("ismain")) {
						// Boolean.parseBoolean gives true only for the text true, in any letter
						// case; values such as 1 or yes give false.
						isMain = Boolean.parseBoolean(parser.getAttributeValue(i));
					} else if (name.equalsIgnoreCase("rid")) {
						rid = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				sectors.add(new UserSectorInfo(rid, did, isMain));
			}
			else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("user")) {
				break;
			}
			
		}
	}

}
