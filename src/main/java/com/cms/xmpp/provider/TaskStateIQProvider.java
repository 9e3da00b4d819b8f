/*
 * Parses an IQ payload into a TaskStatePacket. Each taskstate element becomes a TaskStateInfo
 * filled from its attributes. An inner loop then reads its children until the matching end tag: a
 * content element sets the state's text, a taskreply element becomes a TaskReplyInfo with an
 * optional content child, and each taskuser element is added as a TaskUserInfo. The finished state
 * is added to the packet at its end tag. The outer loop stops at the closing query tag or at the
 * end of the document. Attribute names match case-insensitively, and unknown attributes and
 * elements are ignored.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskStatePacket;
import com.cms.xmpp.packet.model.TaskReplyInfo;
import com.cms.xmpp.packet.model.TaskStateInfo;
import com.cms.xmpp.packet.model.TaskUserInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TaskStateIQProvider implements IQProvider {
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        TaskStatePacket taskStatePacket = new TaskStatePacket();
        
        int eventType;
        TaskStateInfo info;
        TaskReplyInfo replyInfo;
        TaskUserInfo taskUserInfo;
        String elementName;
        String attributeName;
        String attributeValue;
        Boolean done = false;
        
        while(!done){
            eventType = parser.next();
            // getName gives null for text events; the event-type test comes first in each
            // condition, so equalsIgnoreCase is never called on null.
            elementName = parser.getName();
            
            if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskstate")){
                info = new TaskStateInfo();
                
                int count = parser.getAttributeCount();
                for (int i = 0; i < count; i++) {
                    attributeName = parser.getAttributeName(i);
                    attributeValue = parser.getAttributeValue(i);
                    
                    // datetime1 and datetime2 are kept as received strings. state, userid and
                    // client must be decimal ints and taskid a long, or NumberFormatException
                    // aborts the parse.
                    if(attributeName.equalsIgnoreCase("datetime1")){
                        info.setDateTime1(attributeValue);
                    }
                    else if(attributeName.equalsIgnoreCase("datetime2")){
                        info.setDateTime2(attributeValue);
                    }
                    else if(attributeName.equalsIgnoreCase("state")){
                        info.setState(Integer.parseInt(attributeValue));
                    }
                    else if(attributeName.equalsIgnoreCase("taskid")){
                        info.setTaskId(Long.parseLong(attributeValue));
                    }
                    else if(attributeName.equalsIgnoreCase("userid")){
                        info.setUserId(Integer.parseInt(attributeValue));
                    }
                    else if(attributeName.equalsIgnoreCase("client")){
                        info.setClient(Integer.parseInt(attributeValue));
                    }
                }//end for
                
                boolean threadDone = false;
                while(!threadDone){
                    eventType = parser.next();
                    elementName = parser.getName();
                    
                    // This content branch belongs to the state itself; a reply's content is read
                    // separately below, right after the reply's start tag.
                    if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("content")){
                        String content = parser.nextText();
                        info.setContent(content);
                    }
                    else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskreply")){
                        replyInfo = new TaskReplyInfo();
                        
                        // Only attids through client are read here, so updatetime, isdel and the
                        // other reply fields read by TaskReplyIQProvider stay at the model
                        // defaults.
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            attributeName = parser.getAttributeName(i);
                            attributeValue = parser.getAttributeValue(i);
                            
                            if(attributeName.equalsIgnoreCase("attids")){
                                replyInfo.setAttIds(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("baseid")){
                                replyInfo.setBaseId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("globalno")){
                                replyInfo.setGlobalNo(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("id")){
                                replyInfo.setReplyId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("istop")){
                                replyInfo.setIsTop(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("refcontent")){
                                replyInfo.setRefContent(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("refid")){
                                replyInfo.setRefIds(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("replytime")){
                                replyInfo.setReplyTime(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("taskid")){
                                replyInfo.setTaskId(Long.parseLong(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("touser")){
                                replyInfo.setToUser(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("userid")){
                                replyInfo.setUserId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("client")){
                                replyInfo.setClient(Integer.parseInt(attributeValue));
                            }
                        }//end for
                        
                        // Only the single next event is checked. A reply's content is read only
                        // when it directly follows the taskreply start tag. If whitespace text
                        // comes first, this test fails, and the content element is then met by the
                        // state loop above, which stores its text as the state's content.
                        eventType = parser.next();
                        elementName = parser.getName();
                        if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("content")){
                            String content = parser.nextText();
                            replyInfo.setContent(content);
                        }
                        // The reply is set even when it has no content. Its end tag is later
                        // ignored by the state loop.
                        info.setReply(replyInfo);
                    }
                    else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskuser")){
                        taskUserInfo = new TaskUserInfo();
                        
                        count = parser.getAttributeCount();
                        for (int i = 0; i < count; i++) {
                            attributeName = parser.getAttributeName(i);
                            attributeValue = parser.getAttributeValue(i);
                            // The deferdate attribute is stored through setDelayDate; all dates
                            // here stay raw strings.
                            if(attributeName.equalsIgnoreCase("deferdate")){
                                taskUserInfo.setDelayDate(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("finishdate")){
                                taskUserInfo.setFinishDate(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("ismustreply")){
                                taskUserInfo.setIsMustReply(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("isread")){
                                taskUserInfo.setIsRead(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("replydate")){
                                taskUserInfo.setReplyDate(attributeValue);
                            }
                            else if(attributeName.equalsIgnoreCase("sort")){
                                taskUserInfo.setSort(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("taskid")){
                                taskUserInfo.setTaskId(Long.parseLong(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("taskstate")){
                                taskUserInfo.setTaskState(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("userid")){
                                taskUserInfo.setUserId(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("userstatus")){
                                taskUserInfo.setUserStatus(Integer.parseInt(attributeValue));
                            }
                            else if(attributeName.equalsIgnoreCase("client")){
                                taskUserInfo.setClient(Integer.parseInt(attributeValue));
                            }
                        }
                        
                        // Every taskuser start tag adds one user, so three taskuser children give
                        // three TaskUserInfo entries on the state. taskuser end tags are ignored.
                        info.addTaskUser(taskUserInfo);
                    }
                    else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("taskstate")){
                        // The state reaches the packet only at its end tag, so several taskstate
                        // blocks in one query give several items.
                        taskStatePacket.addItem(info);
                        threadDone = true;
                        break;
                    }
                }//end while
            }
            else  if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("query")){
                done = true;
            }
            else if(eventType == XmlPullParser.END_DOCUMENT){
                done = true;
            }
            
        }//end while
        return taskStatePacket;
    }
}
