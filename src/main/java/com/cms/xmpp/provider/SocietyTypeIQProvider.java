/*
 * Builds a SocietyTypePacket from a query IQ payload. Each societytypes element becomes a
 * SocietyTypesInfo carrying its isread and maxtime attributes, and each societytype start tag
 * inside it becomes a SocietyTypeInfo passed to addType. The info joins the packet at its closing
 * tag, and reading stops at the closing query tag or the document end.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SocietyTypePacket;
import com.cms.xmpp.packet.model.SocietyTypeInfo;
import com.cms.xmpp.packet.model.SocietyTypesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SocietyTypeIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		SocietyTypePacket packet = new SocietyTypePacket();
		while(true){
			int event = parser.next();
			String name = parser.getName();
			
			if(event == XmlPullParser.START_TAG 
					&& name.equalsIgnoreCase("societytypes")){
				SocietyTypesInfo info = new SocietyTypesInfo();
				int count = parser.getAttributeCount();
				for(int i = 0; i < count; i++){
					String key = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					
					// Only isread and maxtime are read here and other attributes are ignored; a
					// non-numeric isread throws NumberFormatException out of parseIQ.
					if(key.equalsIgnoreCase("isread")){
						info.setIsread(Integer.parseInt(value));
					}else if(key.equalsIgnoreCase("maxtime")){
						info.setMaxtime(value);
					}
				}
				while(true){
					event = parser.next();
					name = parser.getName();
					if(event == XmlPullParser.START_TAG
							&& name.equalsIgnoreCase("societytype")){
						SocietyTypeInfo type = new SocietyTypeInfo();
						count = parser.getAttributeCount();
						// Example: <societytype typeid="3" typename="a" isdel="0"/> gives a type
						// with id 3, name "a" and isdel 0, while updatetime is kept as an unparsed
						// string.
						for(int j = 0; j < count; j++){
							String key = parser.getAttributeName(j);
							String value = parser.getAttributeValue(j);
							
							if(key.equalsIgnoreCase("isdel")){
								type.setIsdel(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("typeid")){
								type.setTypeid(Integer.parseInt(value));
							}else if(key.equalsIgnoreCase("typename")){
								type.setTypename(value);
							}else if(key.equalsIgnoreCase("updatetime")){
								type.setUpdatetime(value);
							}
						}
						
						info.addType(type);
					}else if(event == XmlPullParser.END_TAG 
							&& name.equalsIgnoreCase("societytypes")){
						packet.addItem(info);
						break;
					}
				}
			}else if((event == XmlPullParser.END_TAG
					&& name.equalsIgnoreCase("query"))
					|| event == XmlPullParser.END_DOCUMENT){
				break;
			}
		}
		return packet;
	}

}
