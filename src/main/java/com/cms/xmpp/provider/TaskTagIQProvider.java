/*
 * Parses an IQ payload into a TaskTagPacket. Each tasktags element becomes a TaskTagsInfo built
 * from its attributes. An inner loop then adds one TaskTagInfo per tasktag child until the
 * tasktags end tag, where the group is added to the packet. The outer loop ends on the closing
 * query tag or at the end of the document. Attribute names are compared case-insensitively, and
 * unknown ones are skipped.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskTagPacket;
import com.cms.xmpp.packet.model.TaskTagInfo;
import com.cms.xmpp.packet.model.TaskTagsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TaskTagIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        TaskTagPacket taskTagPacket = new TaskTagPacket();
        
        int eventType;
        TaskTagsInfo tagsInfo;
        TaskTagInfo tagInfo;
        String elementName;
        String attributeName;
        String attributeValue;
        Boolean done = false;
        
        while(!done){
            eventType = parser.next();
            // getName is null on text events; each condition tests the event type before comparing
            // the name.
            elementName = parser.getName();
            
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("tasktags")){
                tagsInfo = new TaskTagsInfo();
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    attributeName = parser.getAttributeName(i);
                    // Values are fetched only for recognised names. isread, taskid and client must
                    // parse as numbers, while addids and addnames are stored as the raw strings
                    // without being split.
                    if(attributeName.equalsIgnoreCase("isread")){
                        attributeValue = parser.getAttributeValue(i);
                        tagsInfo.setIsRead(Integer.parseInt(attributeValue));
                    }
                    else if(attributeName.equalsIgnoreCase("taskid")){
                        attributeValue = parser.getAttributeValue(i);
                        tagsInfo.setTaskId(Long.parseLong(attributeValue));
                    }
                    else if(attributeName.equalsIgnoreCase("client")){
                        tagsInfo.setClient(Integer.parseInt(parser.getAttributeValue(i)));
                    }
                    else if (attributeName.equalsIgnoreCase("addids")) {
                        tagsInfo.setAddids(parser.getAttributeValue(i));
                    }
                    else if (attributeName.equalsIgnoreCase("addnames")) {
                        tagsInfo.setAddnames(parser.getAttributeValue(i));
                    }
                }//end for
                
                boolean threadDone = false;
                while(!threadDone){
                    eventType = parser.next();
                    elementName = parser.getName();
                    // For example, <tasktags taskid="42"><tasktag id="3" tagid="9"
                    // name="urgent"/></tasktags> yields one group with task id 42 holding one tag
                    // with id 3, tag id 9 and name "urgent".
                    if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("tasktag")){
                        tagInfo = new TaskTagInfo();
                        
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            attributeName = parser.getAttributeName(i);
                            attributeValue = parser.getAttributeValue(i);
                            if(attributeName.equalsIgnoreCase("id")){
                                tagInfo.setId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("userid")){
                                tagInfo.setUserId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("taskid")){
                                // taskid is the only tag attribute parsed as a long; id, userid,
                                // tagid and client must fit an int.
                                tagInfo.setTaskId(Long.parseLong(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("tagid")){
                                tagInfo.setTagId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("name")){
                                tagInfo.setName(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("client")){
                                tagInfo.setClient(Integer.parseInt(attributeValue));
                            }
                        }
                        
                        tagsInfo.addTaskTag(tagInfo);
                    }
                    else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("tasktags")){
                        taskTagPacket.addItem(tagsInfo);
                        threadDone = true;
                        break;
                    }
                }//end while
            }
            else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")){
                done = true;
            }
            else if(eventType == XmlPullParser.END_DOCUMENT){
                done = true;
            }
            
        }//end while
        return taskTagPacket;
    }
}
