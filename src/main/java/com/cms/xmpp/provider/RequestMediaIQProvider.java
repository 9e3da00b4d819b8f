/*
 * Parses an IQ payload into a RequestMediaPacket. Each requestmedias element becomes a
 * RequestMediasInfo built from its attributes, and every requestmedia child inside it becomes a
 * RequestMediaInfo added to that container. A single parser is advanced in place: the inner loop
 * stops on the closing requestmedias tag, and the outer loop stops on the closing query tag or the
 * end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestMediaPacket;
import com.cms.xmpp.packet.model.RequestMediaInfo;
import com.cms.xmpp.packet.model.RequestMediasInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestMediaIQProvider implements IQProvider {

	/**
	 * Returns one item per requestmedias block in document order, or an empty packet if there is
	 * none. A non-numeric value in any int or long attribute throws and aborts the parse.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestMediaPacket packet = new RequestMediaPacket();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();

			if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestmedias")) {

				RequestMediasInfo requestMediasInfo = new RequestMediasInfo();
				int countA = parser.getAttributeCount();
				for (int i = 0; i < countA; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					
					if (name.equalsIgnoreCase("id")) {
						requestMediasInfo.setId(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("isdel")){
						requestMediasInfo.setIsDel(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("isread")){
						requestMediasInfo.setIsRead(Integer.parseInt(value));
					}else if(name.equalsIgnoreCase("requestid")){
						// requestid is parsed as a long, while id and the flags are parsed as
						// ints.
						requestMediasInfo.setRequestId(Long.parseLong(value));
					}else if(name.equalsIgnoreCase("client")){
						requestMediasInfo.setClient(Integer.parseInt(value));
					}
				}
				boolean finish = false;
				// Only requestmedia start tags and the closing requestmedias tag matter here;
				// other elements, text and end tags are skipped. This loop does not stop at the
				// end of the document.
				while (!finish) {
					eventType = parser.next();
					tag = parser.getName();
					if(eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestmedia")){
						RequestMediaInfo requestMediaInfo = new RequestMediaInfo();
						countA = parser.getAttributeCount();
						for (int i = 0; i < countA; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							
							if (name.equalsIgnoreCase("createtime")) {
								requestMediaInfo.setCreateTime(value);
							}else if(name.equalsIgnoreCase("id")){
								requestMediaInfo.setId(Integer.parseInt(value));
							}else if(name.equalsIgnoreCase("mediapath")){
								requestMediaInfo.setMediaPath(value);
							}else if(name.equalsIgnoreCase("mediatype")){
								requestMediaInfo.setMediaType(Integer.parseInt(value));
							}else if(name.equalsIgnoreCase("requestid")){
								requestMediaInfo.setRequestId(Long.parseLong(value));
							}else if(name.equalsIgnoreCase("timelength")){
								requestMediaInfo.setTimeLength(Integer.parseInt(value));
							}else if(name.equalsIgnoreCase("userid")){
								requestMediaInfo.setUserId(Integer.parseInt(value));
							}else if(name.equalsIgnoreCase("filename")){
								requestMediaInfo.setFileName(value);
							}else if(name.equalsIgnoreCase("fileext")){
								requestMediaInfo.setFileExt(value);
							}else if(name.equalsIgnoreCase("updatetime")){
								requestMediaInfo.setUpdateTime(value);
							}else if(name.equalsIgnoreCase("client")){
								requestMediaInfo.setClient(Integer.parseInt(value));
							}
						}
						requestMediasInfo.addRequestMedia(requestMediaInfo);
					}else if(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("requestmedias")){
						finish = true;
					}
				}
				// The container is added only after all its children are read, so it is complete
				// when it enters the packet.
				packet.addItem(requestMediasInfo);
			} else if ((eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("query")) || eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return packet;
	}
}
