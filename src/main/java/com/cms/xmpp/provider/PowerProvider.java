/*
 * Builds a PowerPacket from the attributes of the element the parser is already on, without
 * advancing it. Only when that element is a query start tag are module, result, agreement and
 * gratuityfailuser read; otherwise an empty packet is returned.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.PowerPacket;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class PowerProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		PowerPacket ipacket=new PowerPacket();
		  // Reads the current event instead of calling next(), so the parser is left on the query
		  // start tag.
		  int eventType=parser.getEventType();  
	        String tag=parser.getName();  
	      
			if(eventType==XmlPullParser.START_TAG && tag.equalsIgnoreCase("query")){
				int cnt=parser.getAttributeCount();
				for(int i=0;i<cnt;i++){
					String name=parser.getAttributeName(i);
					String value=parser.getAttributeValue(i);

					if(name.equalsIgnoreCase("module")){
						ipacket.module=value;
					}else if(name.equalsIgnoreCase("result")){
						// result and agreement must be numeric text, or parseInt's exception
						// propagates out of parseIQ.
						ipacket.result=Integer.parseInt(value);
					}else if(name.equalsIgnoreCase("agreement")){
						ipacket.agreement=Integer.parseInt(value);
					}else if(name.equalsIgnoreCase("gratuityfailuser")){
						ipacket.gratuityfailuser = value;
					}
				}
			}
		return ipacket;
	}

}
