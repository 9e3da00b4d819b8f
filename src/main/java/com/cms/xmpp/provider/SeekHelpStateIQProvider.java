/*
 * Builds a SeekHelpStatePacket from askhelpstate elements, copying each element's attributes into
 * a SeekHelpstateInfo and adding that object to the packet. The loop stops at the first closing
 * askhelpstate tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SeekHelpStatePacket;
import com.cms.xmpp.packet.model.SeekHelpstateInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SeekHelpStateIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SeekHelpStatePacket seekHelpStatePacket = new SeekHelpStatePacket();
		while (true) {
			int eventType = parser.next();
			String name = parser.getName();
			// A new object is made on every event, but it only reaches the packet when the event
			// is an askhelpstate start tag.
			SeekHelpstateInfo seekHelpstateInfo = new SeekHelpstateInfo();
			if (eventType == XmlPullParser.START_TAG && name.equalsIgnoreCase("askhelpstate")) {
				
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String attrName = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);

					// The tests are separate ifs rather than an else-if chain, but an attribute
					// name matches at most one of them, so each attribute sets at most one field.
					// Numeric attributes that fail parseInt throw out of parseIQ.
					if (attrName.equalsIgnoreCase("askhelpid")) {
						seekHelpstateInfo.setAskHelpId(Integer.parseInt(attrValue));
					} if (attrName.equalsIgnoreCase("state")) {
						seekHelpstateInfo.setState(Integer.parseInt(attrValue));
					} if (attrName.equalsIgnoreCase("client")) {
						seekHelpstateInfo.setClient(Integer.parseInt(attrValue));
					}	if (attrName.equalsIgnoreCase("content")) {
						seekHelpstateInfo.setContent(attrValue);
					} if (attrName.equalsIgnoreCase("finishdate")) {
						seekHelpstateInfo.setFinishdate(attrValue);
					} if (attrName.equalsIgnoreCase("attachmentlist")) {
						seekHelpstateInfo.setAttids(attrValue);
					}if (attrName.equalsIgnoreCase("replydate")) {
						seekHelpstateInfo.setReplydate(attrValue);
					}if (attrName.equalsIgnoreCase("touserid")) {
						seekHelpstateInfo.touserid = Integer.parseInt(attrValue);
					}				
				}
				seekHelpStatePacket.addItem(seekHelpstateInfo);
			} else if ((eventType == XmlPullParser.END_TAG && name
					.equalsIgnoreCase("askhelpstate"))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Stops at the first </askhelpstate> rather than at </query>.
				break;
			}
		}
		return seekHelpStatePacket;
	}

}
