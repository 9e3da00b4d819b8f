/*
 * Parses an IQ payload into a TaskReplyPacket, handling the two sibling groups taskreplies and
 * otherreplies with the same code. Each group's attributes fill a TaskRepliesInfo. Its taskreply
 * children become TaskReplyInfo objects, whose attributes, text children and nested taskcomment
 * elements are read by a third, innermost loop. A reply is handed to its group at the reply's end
 * tag. The group is passed to setInfo or setOtherInfo at the group's end tag. The outer loop ends
 * at the closing query tag or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskReplyPacket;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskRepliesInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

@Deprecated
public class TaskReplyIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TaskReplyPacket taskReplyPacket = new TaskReplyPacket();
		

		
		int eventType;
		TaskRepliesInfo repliesInfo;
		TaskReplyInfo replyInfo;
		TaskCommentInfo commentInfo;
		String elementName;
		String attributeName;
		String attributeValue;
		Boolean done = false;
		while(!done){
			eventType = parser.next();
			// getName returns null for text events; each test below checks the event type first so
			// that null is never dereferenced.
			elementName = parser.getName();

			if(eventType == XmlPullParser.START_TAG && (elementName.equalsIgnoreCase("taskreplies") || elementName.equalsIgnoreCase("otherreplies"))){
				repliesInfo = new TaskRepliesInfo();
				
				// This is a case-sensitive equals, so only the exact lowercase name is typed
				// taskreplies. An element accepted above with other casing, such as "TaskReplies",
				// is typed otherreplies.
				if ("taskreplies".equals(elementName)) {
					repliesInfo.setRepliesType("taskreplies");
				}
				else{
					repliesInfo.setRepliesType("otherreplies");
				}
				
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					attributeName = parser.getAttributeName(i);
					attributeValue = parser.getAttributeValue(i);
					// Flag attributes go through Integer.parseInt, so "1" works but "true" throws
					// NumberFormatException and aborts the whole parse. maxtime and mintime stay
					// raw strings.
					if(attributeName.equalsIgnoreCase("isadd")){
						repliesInfo.setIsAdd(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isdel")){
						repliesInfo.setIsDel(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isedit")){
						repliesInfo.setIsEdit(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("ishang")){
						repliesInfo.setIsHang(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isread")){
						repliesInfo.setIsRead(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isref")){
						repliesInfo.setIsRef(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("istop")){
						repliesInfo.setIsTop(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("maxtime")){
						repliesInfo.setMaxTime(attributeValue);
					}
					else if(attributeName.equalsIgnoreCase("mintime")){
						repliesInfo.setMintime(attributeValue);
					}
					else if(attributeName.equalsIgnoreCase("taskid")){
						repliesInfo.setTaskId(Long.parseLong(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("client")){
						repliesInfo.setClient(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("userid")){
						repliesInfo.setUserId(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("maxid")){
						repliesInfo.setMaxId(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("minid")){
						repliesInfo.setMinId(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("pulltype")){
						repliesInfo.setPullType(Integer.parseInt(attributeValue));
					}
					else if(attributeName.equalsIgnoreCase("isat")){
						repliesInfo.isat = Integer.parseInt(attributeValue);
					}
					else if(attributeName.equalsIgnoreCase("isatt")){
						repliesInfo.isatt = Integer.parseInt(attributeValue);
					}
					else if(attributeName.equalsIgnoreCase("page")){
						repliesInfo.page = Integer.parseInt(attributeValue);
					}
					else if(attributeName.equalsIgnoreCase("pagesize")){
						repliesInfo.pagesize = Integer.parseInt(attributeValue);
					}
					else if(attributeName.equalsIgnoreCase("cleardata")){
						// cleardata is skipped when Util.isEmpty reports it empty. Otherwise it is
						// stored as 1 for "true" in any casing and 0 for anything else, so
						// cleardata="TRUE" gives 1 and cleardata="yes" gives 0.
						if(!Util.isEmpty(attributeValue))
					        repliesInfo.setCleardata(Boolean.parseBoolean(attributeValue)?1:0);
					}
				}//end for
				
				boolean threadDone = false;
				while(!threadDone){
					eventType = parser.next();
					elementName = parser.getName();
					// Only taskreply children start a reply; other elements and text inside the
					// group are passed over.
					if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskreply")){
						replyInfo = new TaskReplyInfo();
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
								// The id attribute becomes the reply id, while refid is kept as
								// the raw string through setRefIds.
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
							else if(attributeName.equalsIgnoreCase("updatetime")){
								replyInfo.setUpdateTime(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("isdel")){
								replyInfo.setIsDel(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("client")){
								replyInfo.setClient(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("systemcontents")){
								replyInfo.setSystemcontents(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("isenshrined")){
								replyInfo.setIsenshrined(Integer.parseInt(attributeValue));
							}
							else if(attributeName.equalsIgnoreCase("gratuitymoney")){
								replyInfo.gratuitymoney = Integer.parseInt(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("gratuitynumber")){
								replyInfo.gratuitynumber = Integer.parseInt(attributeValue);
							}
							else if(attributeName.equalsIgnoreCase("agreement")){
								replyInfo.agreement = Integer.parseInt(attributeValue);
							}
						}//end for
						
						// Reads the reply's children until its own end tag. content, avatar,
						// realname, rolename and departname each take their element text through
						// nextText, which leaves the parser on that child's end tag so the next
						// iteration continues from there.
						while(true){
							eventType = parser.next();
							elementName = parser.getName();
							if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("content")){
								String s = parser.nextText();
								replyInfo.setContent(s);
							}
							else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("avatar")){
								String avatar = parser.nextText();
								replyInfo.avatar = avatar;
							}
							else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("realname")){
								String realname = parser.nextText();
								replyInfo.realname = realname;
							}
							else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("rolename")){
								String roleName = parser.nextText();
								replyInfo.roleName = roleName;
							}
							else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("departname")){
								String departName = parser.nextText();
								replyInfo.departName = departName;
							}
							else if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("taskcomment")){
								commentInfo = new TaskCommentInfo();
								int commentAttrCount = parser.getAttributeCount();
								for (int j = 0; j < commentAttrCount; j++) {
									attributeName = parser.getAttributeName(j);
									attributeValue = parser.getAttributeValue(j);
									
									if(attributeName.equalsIgnoreCase("commenttime")){
										commentInfo.setCommentTime(attributeValue);
									}
									else if(attributeName.equalsIgnoreCase("id")){
										commentInfo.setId(Integer.parseInt(attributeValue));
									}
									else if(attributeName.equalsIgnoreCase("replyid")){
										commentInfo.setReplyId(Integer.parseInt(attributeValue));
									}
									else if(attributeName.equalsIgnoreCase("userid")){
										commentInfo.setUserId(Integer.parseInt(attributeValue));
									}
									else if(attributeName.equalsIgnoreCase("isdel")){
										commentInfo.setIsDel(Integer.parseInt(attributeValue));
									}
									else if(attributeName.equalsIgnoreCase("updatetime")){
										commentInfo.setUpdateTime(attributeValue);
									}
									else if(attributeName.equalsIgnoreCase("attachmentids")){
										commentInfo.setAttachmentids(attributeValue);
									}
									else if(attributeName.equalsIgnoreCase("client")){
										commentInfo.setClient(Integer.parseInt(attributeValue));
									}
								}//end for
								
								// Only one event is examined. The comment text is read only when
								// commentcontent comes directly after the taskcomment start tag;
								// whitespace text in between makes this test fail and leaves the
								// comment content unset. The taskcomment end tag is later passed
								// over by the enclosing loop.
								eventType = parser.next();
								elementName = parser.getName();
								if(eventType == XmlPullParser.START_TAG && elementName.equalsIgnoreCase("commentcontent")){
									String commentContent = parser.nextText();
									commentInfo.setCommentContent(commentContent);
								}
								
								// The comment is attached whether or not content was found.
								replyInfo.addComment(commentInfo);
							}
							else if(eventType == XmlPullParser.END_TAG && elementName.equalsIgnoreCase("taskreply")){
								// The reply is handed to the group only at its end tag, after all
								// of its comments and text children have been filled in.
								repliesInfo.setReply(replyInfo);
								break;
							}
						}//end while
					}
					else if(eventType == XmlPullParser.END_TAG && (elementName.equalsIgnoreCase("taskreplies") || elementName.equalsIgnoreCase("otherreplies"))){
						// This uses the same case-sensitive test as when the group was opened. The
						// group goes to setInfo only for the exact lowercase taskreplies end tag,
						// and to setOtherInfo otherwise.
						if ("taskreplies".equals(elementName)) {
							taskReplyPacket.setInfo(repliesInfo);
						}
						else{
							taskReplyPacket.setOtherInfo(repliesInfo);
						}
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
		
		return taskReplyPacket;
	}
	

}
