/*
 * Turns one chat IQ payload into a SeaChatMessagePacket by walking a pull parser through four
 * optional sections: messages, messagegroups, messagegroupusers and atts. parseIQ scans forward
 * until it meets a section's start tag, copies that tag's own attributes into a new info object,
 * then hands the parser to a helper. The helper reads each child element's attributes into a
 * per-item object, adds it to the info object, and returns once it has consumed the section's
 * closing tag. Every method shares the single parser cursor, so each helper must leave it just
 * past its section before parseIQ continues scanning.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeaChatMessagePacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUserInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupUsersInfo;
import com.cms.xmpp.packet.model.SeaChatMessageGroupsInfo;
import com.cms.xmpp.packet.model.SeaChatMessageInfo;
import com.cms.xmpp.packet.model.SeaChatMessagesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Registered as an IQProvider, so it is called with the parser already inside the IQ and must
 * return with the cursor at the closing query tag.
 */
public class SeaChatMessageProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// Starts empty, and each section found fills one field; a section absent from the payload
		// leaves its field unset.
		SeaChatMessagePacket packet = new SeaChatMessagePacket();
		while (true) {
			// next() is called before anything is inspected, so the event the parser was sitting
			// on when parseIQ was entered is skipped and its attributes are never read.
			int eventType = parser.next();
			String name = parser.getName();
			int count;
			int i;
			String attrName;
			// The section's attributes must be read here, before parseMessage moves the cursor;
			// after that, getAttributeCount and getAttributeName no longer describe this tag.
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("messages")) {
				count = parser.getAttributeCount();
				SeaChatMessagesInfo msgsInfo = new SeaChatMessagesInfo();
				// Names are matched ignoring case, and unknown attributes are skipped. Numeric
				// values go through Integer.parseInt, so isnew="1" stores 1, while an empty or
				// non-digit value throws NumberFormatException out of parseIQ.
				for (i = 0; i < count; ++i) {
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("isnew"))
						msgsInfo.isnew = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isgroupmsg"))
						msgsInfo.isgroupmsg = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("ishistory"))
						msgsInfo.ishistory = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messageid"))
						msgsInfo.messageid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("receiveuserid"))
						msgsInfo.receiveuserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("senduserid"))
						msgsInfo.senduserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("updatetime"))
						msgsInfo.updatetime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("isseanews"))
						msgsInfo.isseanews = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isseanewsdel"))
						msgsInfo.isseanewsdel = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isread"))
						msgsInfo.isread = Integer.parseInt(parser.getAttributeValue(i));	
					else if (attrName.equalsIgnoreCase("isdelmessage"))
						msgsInfo.isdelmessage = Integer.parseInt(parser.getAttributeValue(i));	
					else if (attrName.equalsIgnoreCase("isrecallmessage"))
						msgsInfo.isrecallmessage = Integer.parseInt(parser.getAttributeValue(i));	
				}
				// Returns only after consuming </messages>, so the next next() in this loop reads
				// whatever follows the section.
				parseMessage(msgsInfo, parser);
				// If the payload holds more than one messages section, each later one replaces the
				// earlier one here.
				packet.seaChatMessagesInfo = msgsInfo;
			} else if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("messagegroups")) {
				count = parser.getAttributeCount();
				SeaChatMessageGroupsInfo msgsInfo = new SeaChatMessageGroupsInfo();
				// Same matching rules as the messages section: case-insensitive names, unknown
				// names ignored, and parseInt failures propagate.
				for (i = 0; i < count; ++i) {
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("isadd"))
						msgsInfo.isadd = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isdel"))
						msgsInfo.isdel = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isedit"))
						msgsInfo.isedit = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagegroupid"))
						msgsInfo.messagegroupid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagegroupname"))
						msgsInfo.messagegroupname = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("updatetime"))
						msgsInfo.updatetime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("userids"))
						msgsInfo.userids = parser.getAttributeValue(i);
				}
				// Consumes everything up to and including </messagegroups>.
				parseMessageGroups(msgsInfo, parser);
				packet.seaChatMessageGroupsInfo = msgsInfo;
			} else if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("messagegroupusers")) {
				count = parser.getAttributeCount();
				SeaChatMessageGroupUsersInfo msgsInfo = new SeaChatMessageGroupUsersInfo();
				// The attribute named rownum is stored in the rowid field; the other attributes
				// keep the same name in the target field.
				for (i = 0; i < count; ++i) {
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("isadd"))
						msgsInfo.isadd = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isdel"))
						msgsInfo.isdel = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("userid"))
						msgsInfo.userid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagegroupid"))
						msgsInfo.messagegroupid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("userids"))
						msgsInfo.userids = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("nums"))
						msgsInfo.nums = Integer.parseInt(parser.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("maxid"))
						msgsInfo.maxid = Integer.parseInt(parser.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("rownum"))
						msgsInfo.rowid = Integer.parseInt(parser.getAttributeValue(i));
				}
				// Consumes everything up to and including </messagegroupusers>.
				parseMessageGroupUsers(msgsInfo, parser);
				packet.seaChatMessageGroupUsersInfo = msgsInfo;
			} else if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("atts")) {
				// The atts start tag carries no attributes that are read here; only its att
				// children are collected.
				SeaChatAttsInfo attsInfo = new SeaChatAttsInfo();
				parseMessageAtts(attsInfo, parser);
				packet.seaChatAttsInfo = attsInfo;
			} else if (((eventType == XmlPullParser.END_TAG) && (name
					.equalsIgnoreCase("query")))
					|| (eventType == XmlPullParser.END_DOCUMENT)) {
				break;
			}
		}
		return packet;
	}

	/**
	 * Collects one SeaChatMessageInfo per message element until </messages>. The parser is
	 * advanced before each check, and events that are neither a message start tag nor the
	 * section's end tag are ignored, including text and </message>.
	 */
	private void parseMessage(SeaChatMessagesInfo infos, XmlPullParser parser)
			throws Exception {
		while (true) {
			SeaChatMessageInfo msgInfo;
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("message")) {
				// A fresh object per element, so fields for attributes that are absent stay as the
				// constructor left them rather than carrying over from the previous message.
				int count = parser.getAttributeCount();
				msgInfo = new SeaChatMessageInfo();
				for (int i = 0; i < count; ++i) {
					String attrName = parser.getAttributeName(i);
					// Each attribute is matched once against the full chain. Text fields such as
					// messagetext, sendtime and avatar are stored raw, and every other field is
					// parsed as an int.
					if (attrName.equalsIgnoreCase("isgroupmsg"))
						msgInfo.isgroupmsg = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isread"))
						msgInfo.isread = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isrecall"))
						msgInfo.isrecall = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messageid"))
						msgInfo.messageid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagetext"))
						msgInfo.messagetext = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("messagetype"))
						msgInfo.messagetype = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("originid"))
						msgInfo.originid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("receiveuserid"))
						msgInfo.receiveuserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("sendtime"))
						msgInfo.sendtime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("senduserid"))
						msgInfo.senduserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("identifyingid"))
						msgInfo.identifyingid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagename"))
						msgInfo.messagename = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("avatar"))
						msgInfo.avatar = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("msguserid"))
						msgInfo.msguserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("msgcount"))
						msgInfo.msgcount = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("maxmessageid"))
						msgInfo.maxmessageid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if(attrName.equalsIgnoreCase("sex"))
						msgInfo.sex=Integer.parseInt(parser.getAttributeValue(i));
					else if(attrName.equalsIgnoreCase("username"))
						msgInfo.username=parser.getAttributeValue(i);
					else if(attrName.equalsIgnoreCase("realname"))
						msgInfo.realname=parser.getAttributeValue(i);
				    else if(attrName.equalsIgnoreCase("remarkname"))
				    	msgInfo.remarkname=parser.getAttributeValue(i);
				}
				// Added in document order, and a message element with no attributes is still
				// added.
				infos.addChatMsg(msgInfo);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& (name.equalsIgnoreCase("messages")))
				break;
		}
	}

	/**
	 * Collects one SeaChatMessageGroupInfo per messagegroup element until </messagegroups>. It has
	 * the same event handling as parseMessage.
	 */
	private void parseMessageGroups(SeaChatMessageGroupsInfo infos,
			XmlPullParser parser) throws Exception {
		while (true) {
			SeaChatMessageGroupInfo msgInfo;
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("messagegroup")) {
				int count = parser.getAttributeCount();
				msgInfo = new SeaChatMessageGroupInfo();
				// createtime and updatetime are kept as strings, and ids, flags and usernums are
				// parsed as ints.
				for (int i = 0; i < count; ++i) {
					String attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("avatar"))
						msgInfo.avatar = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("createtime"))
						msgInfo.createtime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("createuserid"))
						msgInfo.createuserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isdelete"))
						msgInfo.isdelete = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagegroupid"))
						msgInfo.messagegroupid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagegroupname"))
						msgInfo.messagegroupname = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("updatetime"))
						msgInfo.updatetime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("rootid"))
						msgInfo.rootid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("usernums"))
						msgInfo.usernums = Integer.parseInt(parser
								.getAttributeValue(i));
				}
				// One entry per messagegroup element, in the order the elements appear.
				infos.addChatMsgGroup(msgInfo);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& (name.equalsIgnoreCase("messagegroups")))
				break;
		}
	}

	/**
	 * Collects one SeaChatMessageGroupUserInfo per messagegroupuser element until
	 * </messagegroupusers>.
	 */
	private void parseMessageGroupUsers(SeaChatMessageGroupUsersInfo infos,
			XmlPullParser parser) throws Exception {
		while (true) {
			SeaChatMessageGroupUserInfo mgUserInfo;
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("messagegroupuser")) {
				int count = parser.getAttributeCount();
				mgUserInfo = new SeaChatMessageGroupUserInfo();
				// Because matching ignores case, the MaxId branch also accepts maxid or MAXID.
				for (int i = 0; i < count; ++i) {
					String attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("avatar"))
						mgUserInfo.avatar = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("createtime"))
						mgUserInfo.createtime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("isdelete"))
						mgUserInfo.isdelete = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("lastmessageid"))
						mgUserInfo.lastmessageid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("messagegroupid"))
						mgUserInfo.messagegroupid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("minmessageid"))
						mgUserInfo.minmessageid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("realname"))
						mgUserInfo.realname = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("updatetime"))
						mgUserInfo.updatetime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("userid"))
						mgUserInfo.userid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("username"))
						mgUserInfo.username = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("sex"))
						mgUserInfo.sex = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("remarkname"))
						mgUserInfo.remarkname = parser.getAttributeValue(i);
					else if(attrName.equalsIgnoreCase("identity"))
						mgUserInfo.identity = Integer.parseInt(parser
								.getAttributeValue(i));
					else if(attrName.equalsIgnoreCase("MaxId"))
						mgUserInfo.MaxId = Integer.parseInt(parser
								.getAttributeValue(i));
					else if(attrName.equalsIgnoreCase("MaxId"))
						mgUserInfo.MaxId = Integer.parseInt(parser
								.getAttributeValue(i));
				}
				// One entry per messagegroupuser element, in document order.
				infos.addChatMsgGroupUser(mgUserInfo);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& (name.equalsIgnoreCase("messagegroupusers")))
				break;
		}
	}
	
	/**
	 * Collects one SeaChatAttInfo per att element until </atts>. The XML names contenttype,
	 * fileext, fileid, name, origin and size map to the attachment-prefixed fields.
	 */
	private void parseMessageAtts(SeaChatAttsInfo infos, XmlPullParser parser) throws Exception {
		while (true) {
			SeaChatAttInfo attInfo;
			int eventType = parser.next();
			String name = parser.getName();
			if(eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("att")){
				int count = parser.getAttributeCount();
				attInfo = new SeaChatAttInfo();
				// origin, size, attid, client and userid are parsed with Integer.parseInt, so a
				// non-numeric value such as size="" throws.
				for (int i = 0; i < count; ++i) {
					String attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("contenttype"))
						attInfo.attachmentcontenttype = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("fileext"))
						attInfo.attachmentfileext = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("fileid"))
						attInfo.attachmentfileId = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("name"))
						attInfo.attachmentname = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("origin"))
						attInfo.attachmentorigin = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("size"))
						attInfo.attachmentsize = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("attid"))
						attInfo.attid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("client"))
						attInfo.client = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("createtime"))
						attInfo.createtime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("userid"))
						attInfo.userid = Integer.parseInt(parser
								.getAttributeValue(i));
				}
				// Each att element yields exactly one entry, even when it carries no recognised
				// attributes.
				infos.addAtt(attInfo);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& (name.equalsIgnoreCase("atts")))
				break;
		}
	}

}
