/*
 * Parses a work query IQ into a WorkPacket2 by walking parser events until the query end tag or
 * the end of the document. Each recognised top-level element (sendlist, receivedlist, groups,
 * remindnums, attachments, speaks) gets its own WorksInfo2 subtype. Its attributes are read, a
 * helper consumes its children, and the result is added to the packet. Every method advances the
 * same parser. Each helper must therefore stop at its own element's end tag, or for remindnums on
 * the start tag, so the outer loop can pick up the next sibling. Attribute names match
 * case-insensitively, and unknown names are skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.WorkPacket2;
import com.cms.xmpp.packet.model.WorkAttachmentInfo;
import com.cms.xmpp.packet.model.WorkAttachmentsInfo;
import com.cms.xmpp.packet.model.WorkGroupInfo;
import com.cms.xmpp.packet.model.WorkGroupsInfo;
import com.cms.xmpp.packet.model.WorkInfo2;
import com.cms.xmpp.packet.model.WorkMyFooterInfo;
import com.cms.xmpp.packet.model.WorkMyFootersInfo;
import com.cms.xmpp.packet.model.WorksInfo2;
import com.cms.xmpp.packet.model.WorksRemindNumsInfo;
import com.cms.xmpp.packet.model.WorksTimeOutInfo2;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WorkIQProvider2 implements IQProvider{

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		
		WorkPacket2 packet= new WorkPacket2();
		boolean isWorkEnd = false;
        while (!isWorkEnd) {       
            int eventType = parser.next();
            
            String elementName = parser.getName();
            // Every START_TAG branch tests the event type before touching elementName. This
            // matters because getName is null for text events and the && short-circuit keeps that
            // null from being dereferenced.
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("sendlist")) {
            	WorksInfo2 infos = new WorksInfo2();
            	int nodeAttributeCount = parser.getAttributeCount();                 
            	//通过循环赋予每一个属性对应的成员变量 
            	for (int i = 0; i < nodeAttributeCount; i++) { 
            		String nodeAttributeName = parser.getAttributeName(i);
            		// sendlist reads only itemcount and userid, both through Integer.parseInt. A
            		// non-numeric value such as "abc" throws NumberFormatException out of parseIQ
            		// and no packet is returned.
            		if(nodeAttributeName.equalsIgnoreCase("itemcount"))
            			infos.setItemcount(Integer.parseInt(parser.getAttributeValue(i)));
            		else if(nodeAttributeName.equalsIgnoreCase("userid"))
            			infos.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
            	}
            	parseWork(parser,infos);
            	packet.addItem(infos);            	
            }
            else if(eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("receivedlist")){
         	   // receivedlist reads no attributes of its own and reuses parseWork, which also
         	   // stops on a receivedlist end tag.
         	   WorksInfo2 infos = new WorksTimeOutInfo2();       	  
         	   parseWork(parser,infos);
         	   packet.addItem(infos);
            }
            else if(eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("groups")){
        	   // infos is typed as WorksInfo2, so parseWorkGroup has to cast it back to
        	   // WorkGroupsInfo before adding group entries.
        	   WorksInfo2 infos = new WorkGroupsInfo();     
        	   parseWorkGroup(parser,infos);
        	   packet.addItem(infos);
            }
            else if(eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("remindnums")){
          	   WorksInfo2 infos = new WorksRemindNumsInfo();      	  
          	   // The parser is still positioned on the remindnums start tag when this call is
          	   // made. parseWorksRemindNums reads that current event instead of advancing first.
          	   parseWorksRemindNums(parser,(WorksRemindNumsInfo) infos);
          	   packet.addItem(infos);          	  
             }
            else if(eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("attachments")){
            	// The casts below are needed because infos is declared as WorksInfo2. starttime,
            	// endtime and keyword stay as text, while userid, pagesize and pageindex must
            	// parse as integers.
            	WorksInfo2 infos = new WorkAttachmentsInfo();     
            	int nodeAttributeCount = parser.getAttributeCount();                 
            	//通过循环赋予每一个属性对应的成员变量 
            	for (int i = 0; i < nodeAttributeCount; i++) { 
            		String nodeAttributeName = parser.getAttributeName(i);                     
            		if(nodeAttributeName.equalsIgnoreCase("userid"))
            			((WorkAttachmentsInfo) infos).setUserId(Integer.parseInt(parser.getAttributeValue(i)));
            		else if(nodeAttributeName.equalsIgnoreCase("starttime"))
            			((WorkAttachmentsInfo) infos).setStarttime(parser.getAttributeValue(i));
            		else if(nodeAttributeName.equalsIgnoreCase("endtime"))
            			((WorkAttachmentsInfo) infos).setEndtime(parser.getAttributeValue(i));
            		else if(nodeAttributeName.equalsIgnoreCase("keyword"))
            			((WorkAttachmentsInfo) infos).setKeyword(parser.getAttributeValue(i));
            		else if(nodeAttributeName.equalsIgnoreCase("pagesize"))
            			((WorkAttachmentsInfo) infos).setPagesize(Integer.parseInt(parser.getAttributeValue(i)));
            		else if(nodeAttributeName.equalsIgnoreCase("pageindex"))
            			((WorkAttachmentsInfo) infos).setPageindex(Integer.parseInt(parser.getAttributeValue(i)));
            	}  
            	// Returns at the attachments end tag or at a query end tag, leaving the parser
            	// there for the outer loop.
            	parseAttachments(parser,(WorkAttachmentsInfo) infos);
            	packet.addItem(infos);            	
            }
            else if(eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("speaks")){
            	// speaks takes the same six attributes as attachments, applied to a
            	// WorkMyFootersInfo through casts for the same reason.
            	WorksInfo2 infos = new WorkMyFootersInfo();     
            	int nodeAttributeCount = parser.getAttributeCount();                 
            	//通过循环赋予每一个属性对应的成员变量 
            	for (int i = 0; i < nodeAttributeCount; i++) { 
            		String nodeAttributeName = parser.getAttributeName(i);                     
            		if(nodeAttributeName.equalsIgnoreCase("userid"))
            			((WorkMyFootersInfo) infos).setUserId(Integer.parseInt(parser.getAttributeValue(i)));
            		else if(nodeAttributeName.equalsIgnoreCase("starttime"))
            			((WorkMyFootersInfo) infos).setStarttime(parser.getAttributeValue(i));
            		else if(nodeAttributeName.equalsIgnoreCase("endtime"))
            			((WorkMyFootersInfo) infos).setEndtime(parser.getAttributeValue(i));
            		else if(nodeAttributeName.equalsIgnoreCase("keyword"))
            			((WorkMyFootersInfo) infos).setKeyword(parser.getAttributeValue(i));
            		else if(nodeAttributeName.equalsIgnoreCase("pagesize"))
            			((WorkMyFootersInfo) infos).setPagesize(Integer.parseInt(parser.getAttributeValue(i)));
            		else if(nodeAttributeName.equalsIgnoreCase("pageindex"))
            			((WorkMyFootersInfo) infos).setPageindex(Integer.parseInt(parser.getAttributeValue(i)));
            	}  
            	// Returns at the speaks end tag or at a query end tag.
            	parseMyFooters(parser,(WorkMyFootersInfo) infos);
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
     * Adds one WorkInfo2 per work start tag until a sendlist or receivedlist end tag. Both list
     * kinds share this method, so it accepts either closing name, and work end tags and text are
     * skipped.
     */
    private  void parseWork(XmlPullParser parser,WorksInfo2 infos) throws XmlPullParserException, IOException{
        boolean isWorkEnd= false;
        while (!isWorkEnd) {       
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("work")) {
            	WorkInfo2 info =new WorkInfo2();
            	int nodeAttributeCount = parser.getAttributeCount();                 
                //通过循环赋予每一个属性对应的成员变量 
                for (int i = 0; i < nodeAttributeCount; i++) { 
                    String nodeAttributeName = parser.getAttributeName(i);
                    // The id is read from the attribute named dateid and stored through setDataid.
                    // dateid, isdestroy, moduleid, senduserid, receiveduserid, receivedusernums
                    // and hour throw NumberFormatException on non-numeric text. replydate,
                    // finishdate and the other strings are kept raw.
                    if(nodeAttributeName.equalsIgnoreCase("dateid"))
                 	   info.setDataid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("isdestroy"))
                 	   info.setIsdestroy(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("moduleid"))
                 	   info.setModuleid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("title"))
                 	   info.setTitle(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("contents"))
                    	info.setContents(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("senduseravatar"))
                    	info.setSenduseravatar(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("senduserid"))
                    	info.setSenduserid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("sendusername"))
                    	info.setSendusername(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("receiveduserid"))
                    	info.setReceiveduserid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("receivedusername"))
                    	info.setReceivedusername(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("receivedusernums"))
                    	info.setReceivedusernums(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("replydate"))
                    	info.setReplydate(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("finishdate"))
                    	info.setFinishdate(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("identitytext"))
                    	info.setIdentitytext(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("hour"))
                    	info.setHour(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("formatidstr"))
                    	info.setFormatidstr(parser.getAttributeValue(i));
                }
                infos.addItem(info);
            }
            else if (eventType == XmlPullParser.END_TAG
                    && (parser.getName().equalsIgnoreCase("sendlist")||parser.getName().equalsIgnoreCase("receivedlist"))) {
                isWorkEnd = true;
            }
        }
    	
    }
    
    /**
     * Collects one WorkGroupInfo per group start tag, taking only its name attribute. The loop
     * ends at a groups end tag and also at a sendlist end tag.
     */
    private  void parseWorkGroup(XmlPullParser parser,WorksInfo2 infos) throws XmlPullParserException, IOException{
        boolean isWorkEnd= false;
        while (!isWorkEnd) {       
            int eventType = parser.next();
            String elementName = parser.getName();
            if (eventType == XmlPullParser.START_TAG&& elementName.equalsIgnoreCase("group")) {
            	WorkGroupInfo info =new WorkGroupInfo();
            	int nodeAttributeCount = parser.getAttributeCount();                 
                //通过循环赋予每一个属性对应的成员变量 
                for (int i = 0; i < nodeAttributeCount; i++) { 
                    String nodeAttributeName = parser.getAttributeName(i);
                    if(nodeAttributeName.equalsIgnoreCase("name"))
                 	   info.setGroupName(parser.getAttributeValue(i));
                }
                ((WorkGroupsInfo) infos).addItem(info);
            }
            else if (eventType == XmlPullParser.END_TAG
                    && (parser.getName().equalsIgnoreCase("sendlist")||parser.getName().equalsIgnoreCase("groups"))) {
                isWorkEnd = true;
            }
        }
    	
    }
    
    /**
     * Reads the remindnums counts into info. The outer loop stops on the remindnums start tag,
     * so this loop reads the attributes from that tag and returns there.
     */
    private void parseWorksRemindNums(XmlPullParser parser,WorksRemindNumsInfo info)  throws XmlPullParserException, IOException{
    	boolean isWorkEnd =false;
    	while(!isWorkEnd){
            // This reads the current event with getEventType before moving, unlike the other
            // helpers, which call next first. That order is what lets it see the start tag parseIQ
            // just stopped on.
            int eventType = parser.getEventType();
            String elementName = parser.getName();
           // The literal sits on the left of equalsIgnoreCase, so a null name from a text event
           // simply fails the match.
           if (eventType == XmlPullParser.START_TAG && "remindnums".equalsIgnoreCase(elementName)){
               int nodeAttributeCount = parser.getAttributeCount();  
               String nodeAttributeName ="";           
            	for (int i = 0; i < nodeAttributeCount; i++) { 
                   nodeAttributeName = parser.getAttributeName(i);                                  	
            	   // These are separate ifs rather than an else-if chain. Each compares against a
            	   // different literal, so at most one fires per attribute. Every value goes
            	   // through Integer.parseInt.
            	   if(nodeAttributeName.equalsIgnoreCase("userid"))
            		   info.setUserId(Integer.parseInt(parser.getAttributeValue(i)));
            	   if(nodeAttributeName.equalsIgnoreCase("askfornums"))
            		   info.setAskfornums(Integer.parseInt(parser.getAttributeValue(i)));
            	   if(nodeAttributeName.equalsIgnoreCase("askhelpnums"))
            		   info.setAskhelpnums(Integer.parseInt(parser.getAttributeValue(i)));
            	   if(nodeAttributeName.equalsIgnoreCase("tasknums"))
            		   info.setTasknums(Integer.parseInt(parser.getAttributeValue(i)));
            	   if(nodeAttributeName.equalsIgnoreCase("rootid"))
            		   info.setRootid(Integer.parseInt(parser.getAttributeValue(i)));
               }
            	// After this return the outer loop's next call to next() moves past the remindnums
            	// start tag. The later remindnums end tag matches none of its branches.
            	return;
            }
            else if (eventType == XmlPullParser.END_TAG && ("sendlist".equalsIgnoreCase(elementName)||"remindnums".equalsIgnoreCase(elementName))) {
                isWorkEnd = true;
            }
            else {
                // Any event other than the two handled ones advances by one step. Without this the
                // loop would re-read the same event forever, because getEventType does not move
                // the cursor.
                parser.next();
            }
    	}
    }
    
    /**
     * Adds one WorkAttachmentInfo per attachment start tag. It stops at the attachments end tag or
     * at a query end tag, skipping attachment end tags and text.
     */
    private void parseAttachments(XmlPullParser parser,WorkAttachmentsInfo infos)  throws XmlPullParserException, IOException{
    	boolean isWorkEnd =false;
    	while(!isWorkEnd){
            int eventType = parser.next();
            String elementName = parser.getName();
           if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("attachment")){
        	    WorkAttachmentInfo info =new WorkAttachmentInfo();
           	    int nodeAttributeCount = parser.getAttributeCount();  
               	for (int i = 0; i < nodeAttributeCount; i++) { 
                	String nodeAttributeName = parser.getAttributeName(i);  
                	// attachmentsize is parsed as a long, so a value such as 3000000000, above
                	// Integer.MAX_VALUE (2147483647), fits. attachmentid, moduleid, dateid, userid
                	// and rootid use Integer.parseInt and throw NumberFormatException on
                	// non-numeric text.
                	if(nodeAttributeName.equalsIgnoreCase("attachmentid"))
                		info.setAttachmentid(Integer.parseInt(parser.getAttributeValue(i)));
                	else if(nodeAttributeName.equalsIgnoreCase("moduleid"))
                		info.setModuleid(Integer.parseInt(parser.getAttributeValue(i)));
                	else if(nodeAttributeName.equalsIgnoreCase("dateid"))
                		info.setDateid(Integer.parseInt(parser.getAttributeValue(i)));
                	else if(nodeAttributeName.equalsIgnoreCase("title"))
                		info.setTitle(parser.getAttributeValue(i));
                	else if(nodeAttributeName.equalsIgnoreCase("attachmentname"))
                		info.setAttachmentname(parser.getAttributeValue(i));
                	else if(nodeAttributeName.equalsIgnoreCase("attachmentfileid"))
                		info.setAttachmentfileid(parser.getAttributeValue(i));
                	else if(nodeAttributeName.equalsIgnoreCase("createtime"))
                		info.setCreatetime(parser.getAttributeValue(i));
                	else if(nodeAttributeName.equalsIgnoreCase("attachmentext"))
                		info.setAttachmentext(parser.getAttributeValue(i));
                	else if(nodeAttributeName.equalsIgnoreCase("attachmentsize"))
                		info.setAttachmentsize(Long.parseLong(parser.getAttributeValue(i)));
                	else if(nodeAttributeName.equalsIgnoreCase("userid"))
                		info.setUserid(Integer.parseInt(parser.getAttributeValue(i)));
                	else if(nodeAttributeName.equalsIgnoreCase("rootid"))
                		info.setRootid(Integer.parseInt(parser.getAttributeValue(i)));
                	else if(nodeAttributeName.equalsIgnoreCase("formatidstr"))
                		info.setFormatidstr(parser.getAttributeValue(i));
               	}
               	infos.addItem(info);
            }
           else if (eventType == XmlPullParser.END_TAG && (elementName.equalsIgnoreCase("query")||elementName.equalsIgnoreCase("attachments"))) {
                isWorkEnd = true;
           }
    	}
    } 
    
    /**
     * Adds one WorkMyFooterInfo per speak start tag. It stops at the speaks end tag or at a query
     * end tag.
     */
    private void parseMyFooters(XmlPullParser parser,WorkMyFootersInfo infos)  throws XmlPullParserException, IOException{
    	boolean isWorkEnd =false;
    	while(!isWorkEnd){
            int eventType = parser.next();
            String elementName = parser.getName();
           if (eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("speak")){
        	    WorkMyFooterInfo info =new WorkMyFooterInfo();
           	    int nodeAttributeCount = parser.getAttributeCount();  
               	for (int i = 0; i < nodeAttributeCount; i++) { 
                	String nodeAttributeName = parser.getAttributeName(i);                                   	
                    // Matching is case-insensitive, so attachmentIds and systemContents also match
                    // all-lowercase names. moduleid, dateid, replyid, topfromid, userid and rootid
                    // must be integers, while contents, refids, createtime and the other strings
                    // are kept raw.
                    if(nodeAttributeName.equalsIgnoreCase("moduleid"))
                    	info.setModuleid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("dateid"))
                    	info.setDateid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("title"))
                    	info.setTitle(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("contents"))
                    	info.setContents(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("attachmentIds"))
                    	info.setAttachmentIds(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("createtime"))
                    	info.setCreatetime(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("replyid"))
                    	info.setReplyid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("refids"))
                    	info.setRefids(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("topfromid"))
                    	info.setTopfromid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("userid"))
                    	info.setUserid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("rootid"))
                    	info.setRootid(Integer.parseInt(parser.getAttributeValue(i)));
                    else if(nodeAttributeName.equalsIgnoreCase("formatidstr"))
                    	info.setFormatidstr(parser.getAttributeValue(i));
                    else if(nodeAttributeName.equalsIgnoreCase("systemContents"))
                    	info.setSystemContents(parser.getAttributeValue(i));
               	}
               	infos.addItem(info);
            }
           else if (eventType == XmlPullParser.END_TAG && (elementName.equalsIgnoreCase("query")||elementName.equalsIgnoreCase("speaks"))) {
                isWorkEnd = true;
           }
    	}
    }     
    
}
