/*
 * Parses an announcement query result into an AnnouncementPacket. parseIQ first copies the query
 * element's own attributes onto the packet, then walks its children by element name. The add,
 * list, delete and modify containers go to parseAnnouncements, the type list to
 * parseAnnouncementTypes and the view-user list to parseAnnouncementViewUsers, and each result is
 * appended to the packet's matching list. parseAnnouncements passes each child to
 * parseAnnouncement, which calls the view-user and attachment parsers for its nested lists. All
 * helpers share one parser cursor, and each returns after consuming its element's end tag, so the
 * caller's loop resumes just after it.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AnnouncementPacket;
import com.cms.xmpp.packet.model.AnnoucementAttachmentInfo;
import com.cms.xmpp.packet.model.AnnouncementInfo;
import com.cms.xmpp.packet.model.AnnouncementTypeInfo;
import com.cms.xmpp.packet.model.AnnouncementViewUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AnnouncementProvider implements IQProvider {

	@Override
	public AnnouncementPacket parseIQ(XmlPullParser parser) throws Exception {

		AnnouncementPacket announcementPacket = new AnnouncementPacket();
		List<AnnouncementInfo> announcementList = null;
		List<AnnouncementTypeInfo> types = null;
		// These attributes are read before the first next() call, so they belong to the element
		// the parser sits on when parseIQ is entered.
		int attrCount = parser.getAttributeCount();
		String attrName = "";
		for (int i = 0; i < attrCount; ++i) {
			attrName = parser.getAttributeName(i);
			if (attrName.equalsIgnoreCase("annentityupdatetime")) {
				announcementPacket.setAnnEntityupdateTime(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("announcementid")) {
				announcementPacket.setAnnouncementId(Integer.parseInt(parser
						.getAttributeValue(i)));
			} else if (attrName.equalsIgnoreCase("annentityupdatetime")) {
				announcementPacket.setAnnTypeupdatDateTime(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("maxtime")) {
				announcementPacket.setMaxTime(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("mintime")) {
				announcementPacket.setMinTime(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("isadd")) {
				// isadd, isdel and isloadNotice go through Integer.parseInt, so a non-numeric
				// value throws NumberFormatException out of parseIQ.
				announcementPacket.setIsAdd(Integer.parseInt(parser
						.getAttributeValue(i)));
			} else if (attrName.equalsIgnoreCase("isdel")) {
				announcementPacket.setIsDel(Integer.parseInt(parser
						.getAttributeValue(i)));
			} else if (attrName.equalsIgnoreCase("isloadNotice")) {
				announcementPacket.isloadNotice = Integer.parseInt(parser
						.getAttributeValue(i));
			}
		}
		// Children with other names are passed over, and the loop stops only at the closing query
		// tag.
		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equalsIgnoreCase("addannouncement")) {
					// announcementList is reused for each container, and addAll copies each result
					// into the packet's own list. Repeated containers of one kind therefore
					// accumulate in that list.
					announcementList = parseAnnouncements(parser,
							"addannouncement", announcementPacket);
					announcementPacket.getAddAnnouncement().addAll(
							announcementList);
				} else if (tag.equalsIgnoreCase("announcements")) {
					announcementList = parseAnnouncements(parser,
							"announcements", announcementPacket);
					announcementPacket.getAnnouncements()
							.addAll(announcementList);
				} else if (tag.equalsIgnoreCase("announcementTypes")) {
					types = parseAnnouncementTypes(parser);
					announcementPacket.getAnnouncementTypes().addAll(types);
				} else if (tag.equalsIgnoreCase("deleteannouncement")) {
					announcementList = parseAnnouncements(parser,
							"deleteannouncement", announcementPacket);
					announcementPacket.getDeleteAnnouncement().addAll(
							announcementList);
				} else if (tag.equalsIgnoreCase("modifyannouncement")) {
					announcementList = parseAnnouncements(parser,
							"modifyannouncement", announcementPacket);
					announcementPacket.getModifyAnnouncement().addAll(
							announcementList);
				} else if (tag.equalsIgnoreCase("announcementviewusers")) {
					List<AnnouncementViewUserInfo> viewUserInfos = parseAnnouncementViewUsers(parser);
					announcementPacket.getAnnouncementViewUserInfos().addAll(
							viewUserInfos);
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")) {
				break;
			}
		}

		return announcementPacket;
	}

	/**
	 * Collects one AnnouncementViewUserInfo per start tag until the closing announcementviewusers
	 * tag, whatever each child element is called. It fills both the packet-level list and each
	 * announcement's own list.
	 */
	private List<AnnouncementViewUserInfo> parseAnnouncementViewUsers(
			XmlPullParser parser) throws Exception {
		List<AnnouncementViewUserInfo> viewUserInfos = new ArrayList<AnnouncementViewUserInfo>();
		String tag = "";
		String attrName = "";
		int attrCount = -1;
		while (true) {
			int eventType = parser.next();
			tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				// Missing attributes leave the record's field at its default. For example,
				// userid="7" with viewtime set fills only userId and viewTime, and a non-numeric
				// userid or sex throws.
				AnnouncementViewUserInfo viewUserInfo = new AnnouncementViewUserInfo();
				attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; ++i) {
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("announcementid")) {
						viewUserInfo.setAnnouncementId(Integer
								.parseInt(parser.getAttributeValue(i)));
					} else if (attrName.equalsIgnoreCase("userid")) {
						viewUserInfo.setUserId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attrName.equalsIgnoreCase("viewtime")) {
						viewUserInfo.setViewTime(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("username")) {
						viewUserInfo.setUserName(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("avatar")) {
						viewUserInfo.avatar = parser.getAttributeValue(i);
					} else if (attrName.equalsIgnoreCase("sex")) {
						viewUserInfo.sex = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				// An element with no attributes is still added, as an all-default record.
				viewUserInfos.add(viewUserInfo);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("announcementviewusers")) {
				break;
			}
		}

		return viewUserInfos;
	}
	
	/**
	 * Follows the same pattern as parseAnnouncementViewUsers, but builds attachment records and
	 * ends at the closing attachments tag. parseAnnouncement calls it with the parser on the
	 * attachments start tag.
	 */
	private List<AnnoucementAttachmentInfo> parseAnnouncementAttachments(XmlPullParser parser)
			throws Exception {
		List<AnnoucementAttachmentInfo> attachments = new ArrayList<AnnoucementAttachmentInfo>();
		String tag,attrName;
		int attrCount;
		while (true) {
			int eventType = parser.next();
			tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				AnnoucementAttachmentInfo attachment = new AnnoucementAttachmentInfo();
				attrCount= parser.getAttributeCount();
				for(int i = 0; i < attrCount; ++i){
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("annoucementid")) {
						attachment.announcementId = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("userid")) {
						attachment.userId = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("attachmentid")) {
						attachment.attachmentId = Integer.parseInt(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("attachmentname")) {
						attachment.attachmentName = parser.getAttributeValue(i);
					} else if (attrName.equalsIgnoreCase("attachmenturl")) {
						attachment.attachmentUrl = parser.getAttributeValue(i);
					} else if (attrName.equalsIgnoreCase("createtime")) {
						attachment.createTime = parser.getAttributeValue(i);
					} else if (attrName.equalsIgnoreCase("size")) {
						// size is parsed as an int, so a non-numeric value or one beyond the int
						// range throws NumberFormatException.
						attachment.size = Integer.parseInt(parser.getAttributeValue(i));
					}
				}
				attachments.add(attachment);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("attachments")) {
				break;
			}
		}
		
		return attachments;
	}

	/**
	 * Expects the parser on an announcement start tag and first reads that tag's attributes. It
	 * then walks the children until the closing announcement tag, reading title, content, userids
	 * and atts as text. Nested announcementviewusers and attachments lists go to their own
	 * parsers, and the results are appended to this announcement's lists.
	 */
	private AnnouncementInfo parseAnnouncement(XmlPullParser parser)
			throws Exception {
		AnnouncementInfo announcement = new AnnouncementInfo();
		String attrName = "";
		int attrCount = -1;
		attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			attrName = parser.getAttributeName(i);
			if (attrName.equalsIgnoreCase("announcementid")) {
				announcement.announcementId = Integer.parseInt(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("createtime")) {
				announcement.createtime = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("createuserid")) {
				announcement.createuserid = Integer.parseInt(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("isalluser")) {
				announcement.isalluser = Integer.parseInt(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("typeid")) {
				announcement.typeId = Integer.parseInt(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("updatetime")) {
				announcement.updatetime = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("isdel")) {
				announcement.isdel = Integer.parseInt(parser
						.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("createusername")) {
				announcement.createusername = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("createuseravatar")) {
				announcement.createuseravatar = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("createusersex")) {
				announcement.createusersex = Integer.parseInt(parser
						.getAttributeValue(i));
			}
		}

		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				if (tag.equalsIgnoreCase("title")) {
					// nextText consumes the text and the title end tag, so the next call to next()
					// starts after the title element.
					announcement.title = parser.nextText();
				} else if (tag.equalsIgnoreCase("content")) {
					announcement.content = parser.nextText();
				} else if (tag.equalsIgnoreCase("announcementviewusers")) {
					List<AnnouncementViewUserInfo> list = parseAnnouncementViewUsers(parser);
					announcement.announcementViewUsers.addAll(list);
				} else if (tag.equalsIgnoreCase("attachments")) {
					List<AnnoucementAttachmentInfo> list = parseAnnouncementAttachments(parser);
					announcement.attachments.addAll(list);
				} else if (tag.equalsIgnoreCase("userids")) {
					// userids and atts are kept as raw text and are not split into separate ids.
					announcement.userids = parser.nextText();
				} else if (tag.equalsIgnoreCase("atts")) {
					announcement.attIds = parser.nextText();
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("announcement")) {
				break;
			}
		}

		return announcement;
	}

	/**
	 * Copies checkpower and p_manage from the container's attributes onto the packet. It then
	 * parses each child start tag as an announcement until the end tag whose name is passed in
	 * eventLisentName.
	 */
	private List<AnnouncementInfo> parseAnnouncements(XmlPullParser parser,
			String eventLisentName, AnnouncementPacket announcementPacket)
			throws Exception {
		List<AnnouncementInfo> announcementList = new ArrayList<AnnouncementInfo>();
		String attrName = "";
		int attrCount = -1;
		attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; ++i) {
			attrName = parser.getAttributeName(i);
			if (attrName.equalsIgnoreCase("checkpower")) {
				announcementPacket.setCheckpower(Integer.parseInt(parser
						.getAttributeValue(i)));
			} else if (attrName.equalsIgnoreCase("p_manage")) {				
				announcementPacket.setP_manage(Integer.parseInt(parser
						.getAttributeValue(i)));
			}
		}
		// The test reads the packet, not this container, so a checkpower set by an earlier
		// container still applies to later ones that lack the attribute. When it is positive, the
		// children are not consumed here and an empty list is returned. parseIQ's loop then walks
		// those children itself.
		if (announcementPacket.getCheckpower() <= 0) {
			while (true) {
				int eventType = parser.next();
				String tag = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					// Any start tag directly inside the container is taken as an announcement, and
					// parseAnnouncement consumes it through its closing announcement tag.
					AnnouncementInfo announcement = parseAnnouncement(parser);
					announcementList.add(announcement);
				} else if (eventType == XmlPullParser.END_TAG
						&& tag.equalsIgnoreCase(eventLisentName)) {
					break;
				}
			}
		}

		return announcementList;
	}

	/**
	 * Builds one AnnouncementTypeInfo per start tag until the closing announcementTypes tag,
	 * whatever each child element is called.
	 */
	private List<AnnouncementTypeInfo> parseAnnouncementTypes(
			XmlPullParser parser) throws Exception {

		String tag = "";
		int eventType = -1;
		List<AnnouncementTypeInfo> announcementTypes = new ArrayList<AnnouncementTypeInfo>();
		String attrName = "";
		int attrCount = -1;
		while (true) {
			eventType = parser.next();
			tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				AnnouncementTypeInfo announcementType = new AnnouncementTypeInfo();
				attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; ++i) {
					attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("disabled")) {
						// Boolean.parseBoolean gives true only for the text true in any letter
						// case, so any other value, including "1", gives false.
						announcementType.setDisabled(Boolean
								.parseBoolean(parser.getAttributeValue(i)));
					} else if (attrName.equalsIgnoreCase("typeid")) {
						announcementType.setTypeId(Integer.parseInt(parser
								.getAttributeValue(i)));
					} else if (attrName.equalsIgnoreCase("typeName")) {
						announcementType.setTypeName(parser.getAttributeValue(i));
					} else if (attrName.equalsIgnoreCase("updatetime")) {
						announcementType.setUpdatetime((parser
								.getAttributeValue(i)));
					}
				}
				announcementTypes.add(announcementType);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("announcementTypes")) {
				break;
			}
		}

		return announcementTypes;

	}
}
