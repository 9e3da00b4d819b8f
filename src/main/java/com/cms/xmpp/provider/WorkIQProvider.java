/*
 * Turns a work query IQ into a WorkPacket by pulling parser events until the query end tag or the
 * end of the document. Each works or timeoutworks element becomes a WorksInfo, a WorksTimeOutInfo
 * for the latter, and is added to the packet after parseWork has consumed its work children into
 * it. parseIQ and parseWork advance one shared parser cursor. parseWork must therefore return on
 * the closing tag of its list so that parseIQ resumes at the next sibling.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.WorkPacket;
import com.cms.xmpp.packet.model.WorkInfo;
import com.cms.xmpp.packet.model.WorksInfo;
import com.cms.xmpp.packet.model.WorksTimeOutInfo;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WorkIQProvider implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		WorkPacket packet= new WorkPacket();
		boolean isWorkEnd = false;
        while (!isWorkEnd) {       
            // elementName is null for text events. It is only dereferenced after the START_TAG
            // test succeeds, because && short-circuits.
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("works")) {
            	   WorksInfo infos = new WorksInfo();
            	   int nodeAttributeCount = parser.getAttributeCount();                 
                   //通过循环赋予每一个属性对应的成员变量 
                   for (int i = 0; i < nodeAttributeCount; i++) { 
                       String nodeAttributeName = parser.getAttributeName(i);
                       // itemcount, page, size and userid use Integer.parseInt, so a value like
                       // "10a" throws NumberFormatException and aborts the whole parse. day is
                       // kept as text.
                       if(nodeAttributeName.equalsIgnoreCase("itemcount"))
                    	   infos.setItemcount(Integer.parseInt(parser.getAttributeValue(i)));
                       else if(nodeAttributeName.equalsIgnoreCase("day"))
                    	   infos.setDay(parser.getAttributeValue(i));
                       else if(nodeAttributeName.equalsIgnoreCase("page"))
                    	   infos.setPage(Integer.parseInt(parser.getAttributeValue(i)));
                       else if(nodeAttributeName.equalsIgnoreCase("size"))
                    	   infos.setSize(Integer.parseInt(parser.getAttributeValue(i)));
                       else if(nodeAttributeName.equalsIgnoreCase("userid"))
                    	   infos.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
                   }
                   parseWork(parser,infos);
                   packet.addItem(infos);
            }
            else if(eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("timeoutworks")){
         	   // No attributes of timeoutworks are read here; only its work children fill the
         	   // WorksTimeOutInfo.
         	   WorksInfo infos = new WorksTimeOutInfo();       	  
                parseWork(parser,infos);
                packet.addItem(infos);
            }
            else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equalsIgnoreCase("query")) {
                isWorkEnd = true;
            }else if (eventType == XmlPullParser.END_DOCUMENT) {
                isWorkEnd = true;
            }
        }

        return packet;
	}

    /**
     * Reads forward from a list's start tag and adds one WorkInfo per work start tag. It stops at
     * the first works or timeoutworks end tag and leaves the parser there for parseIQ. Work end
     * tags, text and other tags are passed over.
     */
    private  void parseWork(XmlPullParser parser,WorksInfo infos) throws XmlPullParserException, IOException{
        boolean isWorkEnd= false;
        while (!isWorkEnd) {       
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("work")) {
            	WorkInfo info =new WorkInfo();
            	int nodeAttributeCount = parser.getAttributeCount();                 
                //通过循环赋予每一个属性对应的成员变量 
                for (int i = 0; i < nodeAttributeCount; i++) { 
                    String nodeAttributeName = parser.getAttributeName(i);
                    // Unknown attribute names are ignored. dataid, isdestroy and moduleid throw
                    // NumberFormatException on non-integer text.
                    if(nodeAttributeName.equalsIgnoreCase("dataid"))
                 	   info.setDataid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("isdestroy"))
                 	   info.setIsdestroy(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("moduleid"))
                 	   info.setModuleid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("title"))
                 	   info.setTitle(parser.getAttributeValue(i));
                }
                infos.addItem(info);
            }
            else if (eventType == XmlPullParser.END_TAG
                    && (parser.getName().equalsIgnoreCase("works")||parser.getName().equalsIgnoreCase("timeoutworks"))) {
                isWorkEnd = true;
            }
        }
    	
    }
}
