/*
 * Parses an IQ payload into a RequestAttachmentPacket. Each requestatts element becomes a
 * RequestAttachmentsInfo taken from its attributes, and each requestatt child inside it becomes a
 * RequestAttachmentInfo added to that group. Parsing stops at the closing query tag or at the end
 * of the document, and each group is added to the packet after its closing tag.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestAttachmentPacket;
import com.cms.xmpp.packet.model.RequestAttachmentInfo;
import com.cms.xmpp.packet.model.RequestAttachmentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
* @ClassName: RequestAttachmentIQProvider
* @Description: 附件IQProvider
*
*/
public class RequestAttachmentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestAttachmentPacket packet = new RequestAttachmentPacket();
		
        boolean done = false;
        
		// done is never set to true, so the loops end only through break. Tag names are compared
		// only after the event type, because getName gives null for text events.
		while(!done) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if(eventType == XmlPullParser.START_TAG){
				if(tagName.equalsIgnoreCase("requestatts")) {
					
					RequestAttachmentsInfo atts = new RequestAttachmentsInfo();
					int attCount = parser.getAttributeCount();
					for(int i=0; i<attCount; i++) {
						String attName = parser.getAttributeName(i);
						String attVal = parser.getAttributeValue(i);
						// Attribute names match ignoring case and unknown names are skipped; a
						// non-numeric id, isdel, isread or client value throws
						// NumberFormatException out of parseIQ.
						if(attName.equalsIgnoreCase("id")){
							atts.setId(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isdel")){
							atts.setIsDel(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("isread")){
							atts.setIsRead(Integer.parseInt(attVal));
						}else if(attName.equalsIgnoreCase("requestid")){
							atts.setRequestId(Long.parseLong(attVal));
						}else if (attName.equalsIgnoreCase("client")){
							atts.setClient(Integer.parseInt(attVal));
						}
					}
					
					// Runs until the closing requestatts tag. requestatt elements are read only
					// from their attributes, so any text or child elements inside them are passed
					// over by later iterations.
					while(!done) {
						eventType = parser.next();
						tagName = parser.getName();
						
						if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requestatt")) {
							RequestAttachmentInfo att = new RequestAttachmentInfo();
							int attAttCount = parser.getAttributeCount();
							for(int j=0; j<attAttCount; j++) {
								String attAttName = parser.getAttributeName(j);
								String attAttVal = parser.getAttributeValue(j);
								if(attAttName.equalsIgnoreCase("createtime")){
									att.setCreateTime(attAttVal);
								}else if(attAttName.equalsIgnoreCase("fileext")){
									att.setFileExt(attAttVal);
								}else if(attAttName.equalsIgnoreCase("fileid")){
									att.setFileId(attAttVal);
								}else if(attAttName.equalsIgnoreCase("id")){
									att.setId(Integer.parseInt(attAttVal));
								}else if(attAttName.equalsIgnoreCase("name")){
									att.setName(attAttVal);
								}else if(attAttName.equalsIgnoreCase("path")){
									att.setPath(attAttVal);
								}else if(attAttName.equalsIgnoreCase("requestid")){
									// requestid is read as a long, so 3000000000 parses here even
									// though it exceeds the int limit of 2147483647.
									att.setRequestId(Long.parseLong(attAttVal));
								}else if(attAttName.equalsIgnoreCase("userid")){
									att.setUserId(Integer.parseInt(attAttVal));
								}else if(attAttName.equalsIgnoreCase("client")){
									att.setClient(Integer.parseInt(attAttVal));
								}
							}
							atts.addRequestAtt(att);
						}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("requestatts")) {
							break;
						}
					}
					packet.addItem(atts);
				}
			}else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}

}
