/*
 * Turns a collections IQ into a SeaCollectionsPacket. parseIQ first reads flags from the query
 * element the parser is currently on, then scans forward for a seacollections section.
 * parseCollections builds one SeaCollectionInfo per seacollection element, and for each entry it
 * reads nested atts blocks through parseMessageAtts before moving on. All three methods advance
 * one shared parser cursor, and each one returns just after the closing tag it was looking for.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeaCollectionsPacket;
import com.cms.xmpp.packet.model.SeaChatAttInfo;
import com.cms.xmpp.packet.model.SeaChatAttsInfo;
import com.cms.xmpp.packet.model.SeaCollectionInfo;
import com.cms.xmpp.packet.model.SeaCollectionsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeaCollectionsProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeaCollectionsPacket packet = new SeaCollectionsPacket();
		// getEventType does not advance, so the query attributes are read only when the parser is
		// already positioned on <query>; otherwise this block is skipped and the three fields stay
		// unset.
		int eventType = parser.getEventType();
		String name = parser.getName();
		if (eventType == XmlPullParser.START_TAG
				&& name.equalsIgnoreCase("query")) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String attrName = parser.getAttributeName(i);
				String attrValue = parser.getAttributeValue(i);
				// collectionid, isaddcollection and isdelcollection are parsed with parseInt, so a
				// non-numeric value throws out of parseIQ.
				if (attrName.equalsIgnoreCase("collectionid"))
					packet.collectionid = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("isaddcollection"))
					packet.isaddcollection = Integer.parseInt(attrValue);
				else if (attrName.equalsIgnoreCase("isdelcollection"))
					packet.isdelcollection = Integer.parseInt(attrValue);
			}

		}

		// From here on the cursor advances, so the query start tag read above is not revisited.
		while (true) {
			eventType = parser.next();
			name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("seacollections")) {
				SeaCollectionsInfo infos = new SeaCollectionsInfo();
				// Consumes everything up to and including </seacollections>, and a later section
				// of the same name would replace this one.
				parseCollections(infos, parser);
				packet.seaCollectionsInfo = infos;
			} else if (((eventType == XmlPullParser.END_TAG) && (name
					.equalsIgnoreCase("query")))
					|| (eventType == XmlPullParser.END_DOCUMENT)) {
				// Ends at </query> or at the end of the document.
				break;
			}
		}
		return packet;

	}

	/**
	 * For each seacollection start tag, it reads the attributes, adds the entry, then drains the
	 * element's children before looking for the next sibling.
	 */
	private void parseCollections(SeaCollectionsInfo infos,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			SeaCollectionInfo cInfo;
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("seacollection")) {
				// Attributes must be copied before the inner loop below calls next(), because
				// after that the parser no longer points at this tag.
				int count = parser.getAttributeCount();
				cInfo = new SeaCollectionInfo();
				for (int i = 0; i < count; ++i) {
					String attrName = parser.getAttributeName(i);
					// serianuml is matched and stored under that exact name; text fields stay
					// strings and the rest are parsed as ints.
					if (attrName.equalsIgnoreCase("attachids"))
						cInfo.attachids = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("collectionid"))
						cInfo.collectionid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("collectiontxt"))
						cInfo.collectiontxt = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("createtime"))
						cInfo.createtime = parser.getAttributeValue(i);
					else if (attrName.equalsIgnoreCase("frienduserid"))
						cInfo.frienduserid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("isdel"))
						cInfo.isdel = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("module"))
						cInfo.module = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("serianuml"))
						cInfo.serianuml = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("type"))
						cInfo.type = Integer.parseInt(parser
								.getAttributeValue(i));
					else if (attrName.equalsIgnoreCase("userid"))
						cInfo.userid = Integer.parseInt(parser
								.getAttributeValue(i));
					else if(attrName.equalsIgnoreCase("realname"))
						cInfo.realname=parser.getAttributeValue(i);
					else if(attrName.equalsIgnoreCase("avatar"))
						cInfo.avatar=parser.getAttributeValue(i);
					else if(attrName.equalsIgnoreCase("sex"))
						cInfo.sex=Integer.parseInt(parser
								.getAttributeValue(i));
				}
				// attinfos is assigned after this call, inside the loop that follows.
				infos.addCollection(cInfo);
				// Read the attachments nested in this collection entry
				while (true) {
					// A self-closing seacollection still produces an END_TAG event, so this loop
					// ends even when the element has no children.
					eventType = parser.next();
					name = parser.getName();
					if(eventType==XmlPullParser.START_TAG&&name.equalsIgnoreCase("atts")){
						SeaChatAttsInfo attinfo = new SeaChatAttsInfo();
						parseMessageAtts(attinfo, parser);
						// With several atts blocks in one entry, only the last one is kept; with
						// none, attinfos stays unset.
						cInfo.attinfos = attinfo;
					}else if(eventType==XmlPullParser.END_TAG&&name.equalsIgnoreCase("seacollection")){
						break;
					}
				}
				
			} else if ((eventType == XmlPullParser.END_TAG)
					&& (name.equalsIgnoreCase("seacollections")))
				break;
		}
	}

	/**
	 * Uses the same attribute mapping as the chat message provider: it collects att elements until
	 * </atts> and parses the numeric fields with parseInt.
	 */
	private void parseMessageAtts(SeaChatAttsInfo infos, XmlPullParser parser)
			throws Exception {
		while (true) {
			SeaChatAttInfo attInfo;
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& name.equalsIgnoreCase("att")) {
				int count = parser.getAttributeCount();
				attInfo = new SeaChatAttInfo();
				for (int i = 0; i < count; ++i) {
					String attrName = parser.getAttributeName(i);
					if (attrName.equalsIgnoreCase("contenttype"))
						attInfo.attachmentcontenttype = parser
								.getAttributeValue(i);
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
				// One entry per att element, in document order.
				infos.addAtt(attInfo);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& (name.equalsIgnoreCase("atts")))
				break;
		}
	}

}
