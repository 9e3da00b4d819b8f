/*
 * Turns an IQ payload into a TaskAttachmentPacket by pulling XML events until the closing query
 * tag or the end of the document. Each taskatts element becomes one TaskAttachmentsInfo filled
 * from its attributes. A nested loop then reads its taskatt children into TaskAttachmentInfo
 * objects, and the group joins the packet when its own closing tag arrives. Tag and attribute
 * names match without regard to case, and unknown attributes are skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskAttachmentPacket;
import com.cms.xmpp.packet.model.TaskAttachmentInfo;
import com.cms.xmpp.packet.model.TaskAttachmentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * XMPP任务附件
 * 
 * @ClassName: TaskAttachmentIQProvider
 */
public class TaskAttachmentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The packet is returned even if no taskatts element appears, in which case it holds no
		// items.
		TaskAttachmentPacket packet = new TaskAttachmentPacket();
		TaskAttachmentsInfo taskatts = null;
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			// In XmlPullParser, getName is null for text events, so each condition below tests
			// eventType first and never dereferences elementName then.
			String elementName = parser.getName();

			if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskatts")) {
				taskatts = new TaskAttachmentsInfo();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					if (attrName.equalsIgnoreCase("id")) {
						// Numeric attributes go through parseInt or parseLong, so a non-numeric
						// value throws NumberFormatException out of parseIQ; taskid alone is read
						// as a long.
						taskatts.setId(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isdel")) {
						taskatts.setIsDel(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("isread")) {
						taskatts.setIsRead(Integer.parseInt(attrValue));
					} else if (attrName.equalsIgnoreCase("taskid")) {
						taskatts.setTaskId(Long.parseLong(attrValue));
					} else if (attrName.equalsIgnoreCase("client")) {
						taskatts.setClient(Integer.parseInt(attrValue));
					}
				}
				// read the attachments up to the closing taskatts tag
				boolean done2 = false;
				TaskAttachmentInfo taskatt = null;
				// End tags of taskatt elements match neither branch and are passed over.
				while (!done2) {
					eventType = parser.next();
					elementName = parser.getName();

					if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskatt")) {
						taskatt = new TaskAttachmentInfo();
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);
							if (attrName.equalsIgnoreCase("createtime")) {
								taskatt.setCreateTime(attrValue);
							} else if (attrName.equalsIgnoreCase("fileext")) {
								taskatt.setFileExt(attrValue);
							} else if (attrName.equalsIgnoreCase("fileid")) {
								taskatt.setFileId(attrValue);
							} else if (attrName.equalsIgnoreCase("id")) {
								taskatt.setId(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("name")) {
								taskatt.setName(attrValue);
							} else if (attrName.equalsIgnoreCase("path")) {
								taskatt.setPath(attrValue);
							} else if (attrName.equalsIgnoreCase("taskid")) {
								taskatt.setTaskId(Long.parseLong(attrValue));
							} else if (attrName.equalsIgnoreCase("userid")) {
								taskatt.setUserId(Integer.parseInt(attrValue));
							} else if (attrName.equalsIgnoreCase("client")) {
								taskatt.setClient(Integer.parseInt(attrValue));
							}
						}
						// Each attachment is added as soon as its start tag's attributes are read,
						// before its end tag is reached.
						taskatts.addTaskAtt(taskatt);
					} else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("taskatts")) {
						// Because a group is added only at its closing tag, a payload with two
						// taskatts elements yields two complete items.
						packet.addItem(taskatts);
						done2 = true;
					}
				}
			}

			else if ((eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query"))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Stopping on END_DOCUMENT as well keeps the outer loop from calling next past the
				// end of input when no closing query tag comes.
				done = true;
			}
		}

		return packet;
	}

}
