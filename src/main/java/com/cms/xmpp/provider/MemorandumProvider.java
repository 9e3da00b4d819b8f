/*
 * Parses a memorandum IQ into a MemorandumPacket. parseIQ starts on the event the parser is
 * already on and copies the query's request and message attributes onto the packet. It returns
 * early when the message reports an add, modify or delete result. Otherwise it passes the parser
 * to getMemorandums at the "memorandums" start. getMemorandums builds a MemorandumModel for each
 * "memorandum" element and calls getAtts for a nested "atts" element, so all three methods share
 * and advance the same parser in turn. Unless the early return is taken, one Memorandums holder is
 * added to the packet, and it is empty if no "memorandums" element was read.
 */
package com.cms.xmpp.provider;

import android.text.TextUtils;

import com.cms.attachment.Attachment;
import com.cms.xmpp.packet.MemorandumPacket;
import com.cms.xmpp.packet.model.MemorandumModel;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class MemorandumProvider implements IQProvider {
	public MemorandumProvider() {}
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		MemorandumPacket iq = new MemorandumPacket();
		// The holder starts empty, so a reply without a "memorandums" element still gives addItem
		// a holder.
		MemorandumPacket.Memorandums itempacket = new MemorandumPacket.Memorandums();
		// the parser stands on the query's start tag, whose attributes tell a change's outcome
		int eventType = parser.getEventType();
		while (true) {
			// The query test puts the literal first, so a null name from a text event does not
			// throw here.
			String name = parser.getName();
			if ("query".equalsIgnoreCase(name)) {
				int attrCount = parser.getAttributeCount();
				// An end tag reports no attributes (getAttributeCount gives -1), so the closing
				// query reaches the END_TAG branch and ends the loop.
				if (attrCount > 0) {
					for (int i = 0; i < attrCount; i++) {
						String attrName = parser.getAttributeName(i);
						String attrValue = parser.getAttributeValue(i);
						if (attrName.equalsIgnoreCase("request")) {
							iq.request = attrValue;
						} else if (attrName.equalsIgnoreCase("message")) {
							iq.message = attrValue;
						}
					}
					// add / modify / delete results carry no memorandum list
					if (iq.message.contains("添加") || iq.message.contains("修改") || iq.message.contains("删除")) {
						return iq;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					break;
				}
			} else if (eventType == XmlPullParser.START_TAG&& name.equalsIgnoreCase("memorandums")) {
				// getMemorandums consumes events up to the closing "memorandums", so the loop
				// stops right after the call.
				itempacket = getMemorandums(parser);
				break;
			} else if (eventType == XmlPullParser.END_TAG&& name.equalsIgnoreCase("memorandums")) {
				break;
			}
			// The first pass works on the current event, and each later pass advances the parser.
			eventType = parser.next();
		}
		iq.addItem(itempacket);
		return iq;
	}
	
	
	/**
	 * Each model is created at its "memorandum" start tag, may receive attachments from a nested
	 * "atts" element, and joins the list only at its end tag. This way both its attributes and its
	 * attachments are in place when it is stored.
	 */
	private MemorandumPacket.Memorandums getMemorandums(XmlPullParser parser)throws Exception {
		MemorandumPacket.Memorandums itempacket = new MemorandumPacket.Memorandums();
		MemorandumModel item = null;
		List<MemorandumModel> dlist = new ArrayList<MemorandumModel>();
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("memorandum")) {
				item = new MemorandumModel();
				int attrCount = parser.getAttributeCount();
				for (int i = 0; i < attrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("memoid"))
						item.memoid = attrValue;
					else if (attrName.equalsIgnoreCase("userid"))
						item.userid = attrValue;
					else if (attrName.equalsIgnoreCase("contents"))
						item.contents = attrValue;
					else if (attrName.equalsIgnoreCase("createtime"))
						item.createtime = attrValue;
					else if (attrName.equalsIgnoreCase("updatetime"))
						item.updatetime = attrValue;
					else if (attrName.equalsIgnoreCase("attachmentids"))
						item.attachmentids = attrValue;
				}
			} else if (eventType == XmlPullParser.START_TAG&& name.equalsIgnoreCase("atts")) {
				item.atts = getAtts(parser);
			} else if (eventType == XmlPullParser.END_TAG&& name.equalsIgnoreCase("memorandum")) {
				// The null check covers a "memorandum" end tag that arrives before any start tag.
				if(item != null)
					dlist.add(item);
			} else if (eventType == XmlPullParser.END_TAG&& name.equalsIgnoreCase("memorandums")) {
				break;
			}
		}
		itempacket.list= dlist;
		return itempacket;
	}

	
	/**
	 * Collects "att" children until the closing "atts". Each Attachment comes from
	 * Attachment.getInstance at its start tag and is added at its end tag.
	 */
	private ArrayList<Attachment> getAtts(XmlPullParser parser)throws Exception {
		ArrayList<Attachment> dlist2 = new ArrayList<Attachment>();
		Attachment up=null ;
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("att")) {
				up =  Attachment.getInstance();
				int SubAttrCount = parser.getAttributeCount();
				for (int i = 0; i < SubAttrCount; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					// attid, userid and origin go through Integer.parseInt, while size and fileid
					// stay strings.
					if (attrName.equalsIgnoreCase("attid"))
						up.id = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("userid"))
						up.userId = Integer.parseInt(attrValue);
					else if (attrName.equalsIgnoreCase("name"))
						up.fileName = attrValue;
					else if (attrName.equalsIgnoreCase("fileext"))
						up.fileext = attrValue;
					else if (attrName.equalsIgnoreCase("fileid"))
						up.fileid = attrValue;
					else if (attrName.equalsIgnoreCase("client")) {
						// client is ignored
					}
					else if (attrName.equalsIgnoreCase("size"))
						up.fileSize = attrValue;
					else if (attrName.equalsIgnoreCase("origin")) {
						up.origin = Integer.parseInt(attrValue);
						// The file type is derived only if fileext appeared earlier on the same
						// tag, so attribute order matters: with fileext before origin the type is
						// set, and with origin first it is not.
						if (!TextUtils.isEmpty(up.fileext))
							up.fileType = up.parseFileType(up.fileext);
					} else if (attrName.equalsIgnoreCase("contenttype")) {
					}
				}
			} else if (eventType == XmlPullParser.END_TAG&& name.equalsIgnoreCase("att")) {
				dlist2.add(up);
			} else if (eventType == XmlPullParser.END_TAG&& name.equalsIgnoreCase("atts")) {
				break;
			}
		}
		return dlist2;
	}

}
