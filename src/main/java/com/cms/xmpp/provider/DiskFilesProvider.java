/*
 * Parses a file list into a DiskFilesPacket. parseIQ first reads message and result from the query
 * element the parser is positioned on, then advances through the events. On a diskfiles start tag
 * it hands the parser to parseAnnouncements, which turns every start tag up to the diskfiles end
 * tag into a DiskFilesInfo through parseAnnouncement. The resulting entries are appended to the
 * packet's list, and parsing ends at the closing query tag.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.DiskFilesPacket;
import com.cms.xmpp.packet.model.DiskFilesInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 网盘文件IQProvider
 */
public class DiskFilesProvider implements IQProvider {
	@Override
	public DiskFilesPacket parseIQ(XmlPullParser parser) throws Exception {
		DiskFilesPacket packet = new DiskFilesPacket();
		// eventType starts at 0, which is the value of XmlPullParser.START_DOCUMENT. The check
		// below therefore depends only on the current element being named query.
		int eventType = 0;
		// The name is taken at the parser's current position, before any call to next().
		String name = parser.getName();
		if (eventType == XmlPullParser.START_DOCUMENT && name.equalsIgnoreCase("query")) {
			int attrCount = parser.getAttributeCount();
			for (int i = 0; i < attrCount; i++) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);
				// Only message and result are read, both as plain strings; any other attribute of
				// query is ignored.
				if (attrName.equalsIgnoreCase("message")) {
					packet.setMessage(attrValue);
				} else if (attrName.equalsIgnoreCase("result")) {
					packet.setResult(attrValue);
				}
			}
		}
		while (true) {

			eventType = parser.next();
			name = parser.getName();

			if (eventType == XmlPullParser.START_TAG) {
				if (name.equalsIgnoreCase("diskfiles")) {
					// The entries are appended to the list returned by getDiskFilesInfos. Several
					// diskfiles elements therefore add up in document order.
					packet.getDiskFilesInfos().addAll(parseAnnouncements(parser, "diskfiles", packet));
				}
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase("query")) {
				// The diskfiles end tag was already consumed by parseAnnouncements, so only
				// query's end tag reaches this check.
				break;
			}
		}
		return packet;
	}

	/**
	 * Reads attributes only and does not advance the parser. Unknown attributes are ignored. id,
	 * folderid, fileid, filesize, uploaduserid and rootid must be integer strings; filesize is
	 * read as a long, so a size above the int range, for example "3000000000", is kept.
	 */
	private DiskFilesInfo parseAnnouncement(XmlPullParser parser) throws Exception {
		DiskFilesInfo info = new DiskFilesInfo();
		int attrCount = parser.getAttributeCount();
		for (int i = 0; i < attrCount; i++) {
			String attrName = parser.getAttributeName(i);
			if (attrName.equalsIgnoreCase("id")) {
				info.id = Integer.parseInt(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("folderid")) {
				info.folderid = Integer.parseInt(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("fileid")) {
				info.fileid = Integer.parseInt(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("filename")) {
				info.filename = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("fileurl")) {
				info.fileurl = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("filesize")) {
				info.filesize = Long.parseLong(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("filetype")) {
				info.filetype = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("uploaduserid")) {
				info.uploaduserid = Integer.parseInt(parser.getAttributeValue(i));
			} else if (attrName.equalsIgnoreCase("uploadusername")) {
				info.uploadusername = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("teamusers")) {
				info.teamusers = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("uploaddate")) {
				info.uploaddate = parser.getAttributeValue(i);
			} else if (attrName.equalsIgnoreCase("rootid")) {
				info.rootid = Integer.parseInt(parser.getAttributeValue(i));
			}
		}
		return info;
	}

	/**
	 * Consumes events from just after the diskfiles start tag through the end tag named endTag.
	 * Every start tag in between becomes one entry, whatever its name; for example, three file
	 * children give a list of three. End tags with other names are passed over.
	 */
	private List<DiskFilesInfo> parseAnnouncements(XmlPullParser parser, String endTag, DiskFilesPacket packet) throws Exception {
		List<DiskFilesInfo> announcementInfos = new ArrayList<DiskFilesInfo>();
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG) {
				// Attributes must be read here, while the parser is on the start tag, before the
				// next call to next() moves past it.
				DiskFilesInfo info = parseAnnouncement(parser);
				announcementInfos.add(info);
			} else if (eventType == XmlPullParser.END_TAG && name.equalsIgnoreCase(endTag)) {
				break;
			}
		}
		return announcementInfos;
	}

}
