/*
 * Builds a RequestTagPacket from at most one reqeusttags element. Events are skipped until that
 * element, the query end tag or the end of the document. The element's attributes then fill a
 * RequestTagsInfo, and each requesttag child adds a RequestTagInfo to it. The info is added to the
 * packet once the closing reqeusttags tag is reached, and parsing stops there without reading
 * further.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestTagPacket;
import com.cms.xmpp.packet.model.RequestTagInfo;
import com.cms.xmpp.packet.model.RequestTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class RequestTagIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestTagPacket packet = new RequestTagPacket();
		// Events before the reqeusttags start tag, such as whitespace text or other nodes, are
		// skipped until reqeusttags, </query> or the end of the document; without it the packet is
		// returned empty. Names match in any letter case.
		int eventType = parser.next();
		String tagName = parser.getName();
		while(!(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("reqeusttags"))
				&& !(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query"))
				&& eventType != XmlPullParser.END_DOCUMENT){
			eventType = parser.next();
			tagName = parser.getName();
		}
		if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("reqeusttags")){
			RequestTagsInfo requesttags = new RequestTagsInfo();
			// Attributes match by case-insensitive name and unknown ones are skipped; addids and
			// addnames are stored as raw strings, while isread, requestid and client are parsed
			// and throw NumberFormatException on non-numeric text.
			int count = parser.getAttributeCount();
			for(int i=0;i<count;++i){
				String attribute = parser.getAttributeName(i);
				String value = parser.getAttributeValue(i);
				if(attribute.equalsIgnoreCase("isread")){
					requesttags.setIsRead(Integer.parseInt(value));
				}else if(attribute.equalsIgnoreCase("requestid")){
					requesttags.setRequestId(Long.parseLong(value));
				}else if(attribute.equalsIgnoreCase("client")){
					requesttags.setClient(Integer.parseInt(value));
				}else if(attribute.equalsIgnoreCase("addids")){
					requesttags.setAddids(parser.getAttributeValue(i));
				}else if(attribute.equalsIgnoreCase("addnames")){
					requesttags.setAddnames(parser.getAttributeValue(i));
				}
			}
			// Reads children until the closing reqeusttags tag; each requesttag is taken from its
			// attributes alone, so its own end tag matches no branch.
			while(true){
				eventType = parser.next();
				tagName = parser.getName();
				if(eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("requesttag")){
					RequestTagInfo requesttag = new RequestTagInfo();
					count = parser.getAttributeCount();
					for(int i=0;i<count;++i){
						String attribute = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						if(attribute.equalsIgnoreCase("id")){
							requesttag.setId(Integer.parseInt(value));
						}else if(attribute.equalsIgnoreCase("requestid")){
							requesttag.setRequestId(Long.parseLong(value));
						}else if(attribute.equalsIgnoreCase("tagid")){
							requesttag.setTagId(Integer.parseInt(value));
						}else if(attribute.equalsIgnoreCase("userid")){
							requesttag.setUserId(Integer.parseInt(value));
						}else if(attribute.equalsIgnoreCase("name")){
							requesttag.setName(value);
						}else if(attribute.equalsIgnoreCase("client")){
							requesttag.setClient(Integer.parseInt(value));
						}
					}
					requesttags.addRequestTag(requesttag);
				}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("reqeusttags")){
					break;
				}
			}
			// Only this one block is added; when the search loop ended at the query end tag or at
			// the end of the document, the packet is returned with no items.
			packet.addItem(requesttags);
		}else if(eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")){
			
		}else if(eventType == XmlPullParser.END_DOCUMENT){
			
		}
		return packet;
	}

}
