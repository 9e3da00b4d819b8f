/*
 * Parses an auto-restart query IQ into a WorkTaskAutorestartPacket. parseIQ walks events until the
 * query end tag or the end of the document. For each autorestarts element it reads taskid and
 * typeid, then parseGroupInfo consumes the nested autorestart elements into that container's
 * autorestartInfos before the container is added to the packet. Both methods share the parser
 * cursor, so parseGroupInfo has to stop on the autorestarts end tag for parseIQ to continue with
 * the next sibling.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.WorkTaskAutorestartPacket;
import com.cms.xmpp.packet.model.AutorestartInfo;
import com.cms.xmpp.packet.model.AutorestartsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class WorkTaskAutoRestartProvider implements IQProvider{
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		WorkTaskAutorestartPacket groupPacket= new WorkTaskAutorestartPacket();
		boolean isWorkEnd = false;
        while (!isWorkEnd) {                     
            int eventType = parser.next();
            String elementName = parser.getName();
            // A fresh container is created on every event. Only the one made on the pass that
            // meets an autorestarts start tag is filled and added; the rest are dropped.
            AutorestartsInfo groupsInfo = new AutorestartsInfo();
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("autorestarts")) {
                int nodeAttributeCount = parser.getAttributeCount();                     
                for (int i = 0; i < nodeAttributeCount; i++) { 
                    String nodeAttributeName = parser.getAttributeName(i); 
                    String nodeAttributeValue = parser.getAttributeValue(i);  
                    // These are two independent ifs. Both values must be integers, or
                    // Integer.parseInt throws NumberFormatException out of parseIQ.
                    if(nodeAttributeName.equalsIgnoreCase("taskid"))
                    	groupsInfo.taskid = Integer.parseInt(nodeAttributeValue);
                    if(nodeAttributeName.equalsIgnoreCase("typeid"))
                    	groupsInfo.typeid = Integer.parseInt(nodeAttributeValue);

                }
                parseGroupInfo(groupsInfo,parser);
                groupPacket.addItem(groupsInfo);
            }
            else if (eventType == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("query")) {
                isWorkEnd = true;
            }else if (eventType == XmlPullParser.END_DOCUMENT) {
                isWorkEnd = true;
            }
        }

        return groupPacket;
	}
	
	
	/**
	 * Reads from just after an autorestarts start tag and appends one AutorestartInfo per
	 * autorestart start tag. It stops at the first autorestarts end tag.
	 */
	private void parseGroupInfo(AutorestartsInfo groupsInfo,XmlPullParser parser)throws Exception{
		boolean inner =false;
		while(!inner){
			int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("autorestart")){
                int nodeAttributeCount = parser.getAttributeCount();    
                AutorestartInfo groupInfo =new AutorestartInfo();
                for (int i = 0; i < nodeAttributeCount; i++) { 
                    String nodeAttributeName = parser.getAttributeName(i); 
                    String nodeAttributeValue = parser.getAttributeValue(i);      
                    // The attribute is matched under the name atuodayval. atuodayval,
                    // autofinishidays, autoreplydays, rd and fd are parsed as integers; the
                    // remaining fields are stored as raw strings.
                    if(nodeAttributeName.equalsIgnoreCase("atuodayval"))
                    	groupInfo.atuodayval = Integer.parseInt(nodeAttributeValue);
                    else if(nodeAttributeName.equalsIgnoreCase("autodate1val"))
                    	groupInfo.autodate1Val = nodeAttributeValue;
                    else if(nodeAttributeName.equalsIgnoreCase("autodate2val"))
                    	groupInfo.autodate2Val = nodeAttributeValue;
                    else if(nodeAttributeName.equalsIgnoreCase("autofinishidays"))
                    	groupInfo.autofinishidays = Integer.parseInt(nodeAttributeValue);
                    else if(nodeAttributeName.equalsIgnoreCase("autoreplydays"))
                    	groupInfo.autoreplydays = Integer.parseInt(nodeAttributeValue);
                    else if(nodeAttributeName.equalsIgnoreCase("ed1"))
                    	groupInfo.ed1 = nodeAttributeValue;
                    else if(nodeAttributeName.equalsIgnoreCase("months"))
                    	groupInfo.months = nodeAttributeValue;
                    else if(nodeAttributeName.equalsIgnoreCase("rd"))
                    	groupInfo.rd = Integer.parseInt(nodeAttributeValue);
                    else if(nodeAttributeName.equalsIgnoreCase("fd"))
                    	groupInfo.fd = Integer.parseInt(nodeAttributeValue);
                    else if(nodeAttributeName.equalsIgnoreCase("sd1"))
                    	groupInfo.sd1 = nodeAttributeValue;
                    else if(nodeAttributeName.equalsIgnoreCase("txt"))
                    	groupInfo.txt = nodeAttributeValue;
                    else if(nodeAttributeName.equalsIgnoreCase("weeks"))
                    	groupInfo.weeks = nodeAttributeValue;

                }
                groupsInfo.autorestartInfos.add(groupInfo);
            }
            else if (eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("autorestarts")) {
                inner = true;
            }			
		}		
	}
	
}
