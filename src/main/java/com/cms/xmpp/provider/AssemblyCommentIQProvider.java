/*
 * Builds an AssemblyCommentPacket from the procedurecomments elements inside an IQ query. The
 * outer loop stops at the closing query tag or the end of the document. Each procedurecomments
 * element becomes one AssemblyCommentsInfo: its own attributes are read first, then its
 * procedurecomment children until its closing tag. Each procedurecomment contributes its
 * attributes plus, when the very next event is a commentcontent start tag, that element's text.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.AssemblyCommentPacket;
import com.cms.xmpp.packet.model.AssemblyCommentInfo;
import com.cms.xmpp.packet.model.AssemblyCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class AssemblyCommentIQProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        AssemblyCommentPacket packet = new AssemblyCommentPacket();
        while (true) {
            // getName returns null for text events, so each tag test puts the literal first.
            int eventType = parser.next();
            String name = parser.getName();
            if (eventType == XmlPullParser.START_TAG&& "procedurecomments".equalsIgnoreCase(name)) {
                AssemblyCommentsInfo comments = new AssemblyCommentsInfo();
                // Attributes are matched case-insensitively and unlisted ones are ignored. A
                // non-numeric value for an int field throws NumberFormatException out of parseIQ.
                int len = parser.getAttributeCount();
                for (int i = 0; i < len; i++) {
                    String varName = parser.getAttributeName(i);
                    String varValue = parser.getAttributeValue(i);
                    if (varName.equalsIgnoreCase("id")) {
                        comments.setId(Integer.parseInt(varValue));
                    } else if (varName.equalsIgnoreCase("isadd")){
                        comments.setIsAdd(Integer.parseInt(varValue));
                    } else if (varName.equalsIgnoreCase("isdel")){
                        comments.setIsDel(Integer.parseInt(varValue));
                    } else if (varName.equalsIgnoreCase("isedit")){
                        comments.setIsEdit(Integer.parseInt(varValue));
                    } else if (varName.equalsIgnoreCase("isread")){
                        comments.setIsRead(Integer.parseInt(varValue));
                    } else if (varName.equalsIgnoreCase("replyid")){
                        comments.setReplyId(Integer.parseInt(varValue));
                    } else if (varName.equalsIgnoreCase("maxtime")){
                        comments.setMaxTime(varValue);
                    } else if (varName.equalsIgnoreCase("client")){
                        comments.setClient(Integer.parseInt(varValue));
                    } 
                }

                while(true){
                    eventType = parser.next();
                    name = parser.getName();
                    if(eventType == XmlPullParser.START_TAG&& "procedurecomment".equalsIgnoreCase(name)){
                        AssemblyCommentInfo comment = new AssemblyCommentInfo();
                        
                        len = parser.getAttributeCount();
                        for (int i = 0; i < len; i++) {
                            String varName = parser.getAttributeName(i);
                            String varValue = parser.getAttributeValue(i);
                            if (varName.equalsIgnoreCase("commenttime")) {
                            	comment.setCommentTime(varValue);
                            } else if (varName.equalsIgnoreCase("id")){
                            	comment.setId(Integer.parseInt(varValue));
                            } else if (varName.equalsIgnoreCase("replyid")){
                            	comment.setReplyId(Integer.parseInt(varValue));
                            } else if (varName.equalsIgnoreCase("userid")){
                            	comment.setUserId(Integer.parseInt(varValue));
                            } else if (varName.equalsIgnoreCase("isdel")){
                            	comment.setIsDel(Integer.parseInt(varValue));
                            } else if (varName.equalsIgnoreCase("updatetime")){
                            	// updatetime fills both update time and comment time, so whichever
                            	// attribute comes later wins. With commenttime="A" then
                            	// updatetime="B", the comment time ends as B; in the reverse order
                            	// it ends as A.
                            	comment.setUpdateTime(varValue);
                            	comment.setCommentTime(varValue);
                            } else if (varName.equalsIgnoreCase("client")){
                            	comment.setClient(Integer.parseInt(varValue));
                            }  else if (varName.equalsIgnoreCase("attachmentids")){
                            	comment.setAttIds(varValue);
                            }
                        }
                        
                        // Exactly one event is read here, so the content is picked up only when
                        // the commentcontent start tag directly follows the procedurecomment start
                        // tag with no text event between them. Otherwise setCommentContent is
                        // never called for this comment.
                        eventType = parser.next();
                        name = parser.getName();
                        if (eventType == XmlPullParser.START_TAG && "commentcontent".equalsIgnoreCase(name)) {
                    		// nextText returns the element's text and leaves the parser on the
                    		// closing commentcontent tag.
                    		String commentContent = parser.nextText();
                    		comment.setCommentContent(commentContent);
						}
                        
                        
                        // Each comment is handed over once its attributes and content are read.
                        // Its closing procedurecomment tag is later skipped by this loop.
                        comments.setComments(comment);
                    }else if (eventType == XmlPullParser.END_TAG&& "procedurecomments".equalsIgnoreCase(name)){
                        // The container is added only at its closing tag, after all its comments
                        // have been passed to it.
                        packet.addItem(comments);
                        break;
                    } 
                }
            }else if (eventType == XmlPullParser.END_TAG&& "query".equalsIgnoreCase(name)
                    ||eventType==XmlPullParser.END_DOCUMENT) {
                // Stops at the closing query tag or the end of the document, because && binds
                // before ||.
                break;
            }                  
        }
        return packet;
    }  

}
