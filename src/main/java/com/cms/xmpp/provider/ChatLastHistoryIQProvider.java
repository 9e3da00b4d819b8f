/*
 * Turns a chat-history IQ reply into a ChatLastHistoryPacket that holds the latest message entries
 * and the chat groups. parseIQ reads one optional flag on the opening query tag. It then walks the
 * stream and hands each history container and each groups container to a helper. Each helper pulls
 * events until its own closing tag, so when it returns the parser sits on that closing tag and the
 * main loop resumes after it. Parsing stops at the query end tag or at document end.
 */
package com.cms.xmpp.provider;

import com.cms.common.Util;
import com.cms.xmpp.packet.ChatLastHistoryPacket;
import com.cms.xmpp.packet.model.ChatGroupInfo;
import com.cms.xmpp.packet.model.ChatLastHistoryInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatLastHistoryIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ChatLastHistoryPacket packet = new ChatLastHistoryPacket();

		// The query attributes are read only if the parser already sits on the opening query tag
		// when parseIQ is called; otherwise isloadUnreadMsgCount keeps its default.
		int eventType = parser.getEventType();
		String name = parser.getName();

		if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("query")) {
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				String attrKey = parser.getAttributeName(i);
				String attrVal = parser.getAttributeValue(i);

				if (attrKey.equalsIgnoreCase("isloadunreadmsgcount")) {
					// This value goes straight to Integer.parseInt with no digit check, so
					// non-numeric text throws NumberFormatException out of parseIQ.
					packet.isloadUnreadMsgCount = Integer.parseInt(attrVal);
				}
			}
		}

		while (true) {
			eventType = parser.next();

			// The event type is tested before the name because getName gives null for text and
			// end-document events; the && short-circuit keeps equalsIgnoreCase from being called
			// on null.
			name = parser.getName();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase(ChatLastHistoryInfo.ELEMENT_NAMES)) {
				// 解析chathistories
				parseHistories(parser, packet);
			} else if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("groups")) {
				// 解析groups
				parseGroups(parser, packet);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}

		return packet;
	}

	/**
	 * Turns each history element into one ChatLastHistoryInfo and adds it to the packet in
	 * document order until the container's end tag. Other tags inside the container are passed
	 * over.
	 */
	private void parseHistories(XmlPullParser parser, ChatLastHistoryPacket packet) throws Exception {
		while (true) {
			int eventType = parser.next();

			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase(ChatLastHistoryInfo.ELEMENT_NAME)) {
				ChatLastHistoryInfo history = new ChatLastHistoryInfo();

				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String attrKey = parser.getAttributeName(i);
					String attrVal = parser.getAttributeValue(i);
					if (attrKey.equalsIgnoreCase("from")) {
						// Numeric attributes fall back to 0 when Util.isSafeDigits rejects the
						// text. For example, from="12" sets 12, and any text the check rejects
						// sets 0. Attribute names not listed are ignored.
						history.setFrom(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("groupid")) {
						history.setGroupid(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("id")) {
						history.setId(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("msg")) {
						history.setMsg(attrVal);
					} else if (attrKey.equalsIgnoreCase("sendtime")) {
						history.setSendTime(attrVal);
					} else if (attrKey.equalsIgnoreCase("to")) {
						history.setTo(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("receive")) {
						// The receive attribute is stored as the read flag through setIsReaded.
						history.setIsReaded(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("realname")) {
						history.realname = attrVal;
					} else if (attrKey.equalsIgnoreCase("avatar")) {
						history.avatar = attrVal;
					} else if (attrKey.equalsIgnoreCase("sex")) {
						history.sex = Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0;
					} else if (attrKey.equalsIgnoreCase("torealname")) {
						history.torealname = attrVal;
					} else if (attrKey.equalsIgnoreCase("toavatar")) {
						history.toavatar = attrVal;
					} else if (attrKey.equalsIgnoreCase("tosex")) {
						history.tosex = (Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					}
				}

				packet.addHistory(history);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase(ChatLastHistoryInfo.ELEMENT_NAMES)) {
				break;
			}
		}

	}

	/**
	 * Follows the same pattern as parseHistories for group tags inside groups. It builds one
	 * ChatGroupInfo per group tag, adds them in order, and ends at the groups end tag.
	 */
	private void parseGroups(XmlPullParser parser, ChatLastHistoryPacket packet) throws Exception {
		while (true) {
			int eventType = parser.next();

			String name = parser.getName();

			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("group")) {
				ChatGroupInfo group = new ChatGroupInfo();

				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String attrKey = parser.getAttributeName(i);
					String attrVal = parser.getAttributeValue(i);

					if (attrKey.equalsIgnoreCase("createtime")) {
						group.setCreateTime(attrVal);
					} else if (attrKey.equalsIgnoreCase("createuserid")) {
						group.setCreateUserId(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("groupid")) {
						group.setGroupId(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("groupname")) {
						group.setGroupName(attrVal);
					} else if (attrKey.equalsIgnoreCase("updatetime")) {
						group.setUpdateTime(attrVal);
					} else if (attrKey.equalsIgnoreCase("userids")) {
						// The user id lists are kept as the raw attribute strings and are not
						// split here.
						group.setGroupUserIds(attrVal);
					} else if (attrKey.equalsIgnoreCase("useridsdeleted")) {
						group.setGroupUserIdsDeleted(attrVal);
					} else if (attrKey.equalsIgnoreCase("deleted")) {
						group.setIsDeleted(Util.isSafeDigits(attrVal) ? Integer.parseInt(attrVal) : 0);
					} else if (attrKey.equalsIgnoreCase("groupavator")) {
						group.setGroupAvator(attrVal);
					}
				}

				packet.addGroup(group);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("groups")) {
				break;
			}
		}
	}
}
