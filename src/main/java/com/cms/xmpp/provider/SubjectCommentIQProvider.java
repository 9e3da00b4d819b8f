/*
 * Parses a query IQ payload into a SubjectCommentsPacket built with SubjectListActivity.ModID.
 * Each subjectcomments element becomes a SubjectCommentsInfo read from its attributes. Each
 * subjectcomment inside it becomes a SubjectCommentInfo: its attributes are read first, and its
 * text comes from a following commentcontent child element. The info goes to the packet at the
 * subjectcomments end tag. Reading stops at the closing query tag or the document end, and with no
 * subjectcomments element an empty packet is returned.
 */
package com.cms.xmpp.provider;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.xmpp.packet.SubjectCommentsPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectCommentsInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubjectCommentIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// 创建协议包对象
		SubjectCommentsPacket subjectCommentsPacket = new SubjectCommentsPacket(SubjectListActivity.ModID);
		// Element names are compared only after the event type matches, so the null names of text
		// events are never dereferenced.
		while (true) {
			int eventType = parser.next();
			String elementName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& elementName.equalsIgnoreCase("subjectcomments")) {
				// 创建评论集合对象
				SubjectCommentsInfo commentsInfo = new SubjectCommentsInfo();
				int count = parser.getAttributeCount();
				// Keys match case-insensitively and unknown keys are skipped. A value that
				// Integer.parseInt rejects, such as "", throws NumberFormatException out of
				// parseIQ and no packet is produced.
				for (int i = 0; i < count; i++) {
					// 获取到属性名
					String attrKey = parser.getAttributeName(i);
					String attrValue = parser.getAttributeValue(i);
					// 将属性值逻辑判断赋值到评论集合对象属性中
					if(attrKey.equalsIgnoreCase("id")){
						commentsInfo.setId(Integer.parseInt(attrValue));
					}
					else if(attrKey.equalsIgnoreCase("isadd")){
						commentsInfo.setIsAdd(Integer.parseInt(attrValue));
					}
					else if(attrKey.equalsIgnoreCase("isdel")){
						commentsInfo.setIsDel(Integer.parseInt(attrValue));
					}
					else if(attrKey.equalsIgnoreCase("isedit")){
						commentsInfo.setIsEdit(Integer.parseInt(attrValue));
					}					
					else if(attrKey.equalsIgnoreCase("isread")){
						commentsInfo.setIsRead(Integer.parseInt(attrValue));
					}
					else if(attrKey.equalsIgnoreCase("replyid")){
						commentsInfo.setReplyId(Integer.parseInt(attrValue));
					}					
					else if(attrKey.equalsIgnoreCase("maxtime")){
						commentsInfo.setMaxTime(attrValue);
					}
					else if(attrKey.equalsIgnoreCase("client")){
						commentsInfo.setClient(Integer.parseInt(attrValue));
					}
				}
				// 循环获取评论集合中评论信息对象的属性并赋值
				while (true) {
					eventType = parser.next();
					elementName = parser.getName();
					// 逐个遍历评论
					if (eventType == XmlPullParser.START_TAG
							&& elementName.equalsIgnoreCase("subjectcomment")) {
						// 创建评论信息对象
						SubjectCommentInfo commentInfo = new SubjectCommentInfo();
						int commentCount = parser.getAttributeCount();
						// Several attribute names differ from the setters they feed: createdate
						// fills the comment time, commentid the id, isdelete the delete flag and
						// attachmentids the attachment ids.
						for (int i = 0; i < commentCount; i++) {
							String commentKey = parser.getAttributeName(i);
							String commentValue = parser.getAttributeValue(i);
							// 逐个判断并赋值评论
							if (commentKey.equalsIgnoreCase("createdate")) {
								commentInfo.setCommentTime(commentValue);
							} else if (commentKey.equalsIgnoreCase("commentid")) {
								commentInfo.setId(Integer
										.parseInt(commentValue));
							} else if (commentKey.equalsIgnoreCase("replyid")) {
								commentInfo.setReplyId(Integer
										.parseInt(commentValue));
							} else if (commentKey.equalsIgnoreCase("userid")) {
								commentInfo.setUserId(Integer
										.parseInt(commentValue));
							} else if (commentKey.equalsIgnoreCase("isdelete")) {
								commentInfo.setIsDel(Integer
										.parseInt(commentValue));
							} else if (commentKey.equalsIgnoreCase("updatetime")) {
								commentInfo.setUpdateTime(commentValue);
							} else if (commentKey.equalsIgnoreCase("client")) {
								commentInfo.setClient(Integer
										.parseInt(commentValue));
							}
							else if (commentKey.equalsIgnoreCase("attachmentids")) {
								commentInfo.setAttIds(commentValue);
							}
							else if (commentKey.equalsIgnoreCase("isnew")) {
								commentInfo.setIsnew(Integer
										.parseInt(commentValue));
							}
							else if (commentKey.equalsIgnoreCase("rootid")) {
								commentInfo.setRootid(Integer
										.parseInt(commentValue));
							}
						}
						// 单独获取评论内容节点
						eventType = parser.next();
						while (eventType == XmlPullParser.TEXT && parser.isWhitespace()) {
							eventType = parser.next();
						}
						elementName = parser.getName();
						// Whitespace after the subjectcomment start tag is skipped. If other text
						// or another element comes before commentcontent, the content stays
						// unset, yet the comment is still added.
						if (eventType == XmlPullParser.START_TAG
								&& elementName.equalsIgnoreCase("commentcontent")) {
							// nextText returns the element's text, throws if commentcontent holds
							// a child element, and leaves the parser on the commentcontent end
							// tag. The next pass then meets the subjectcomment end tag, which
							// matches no branch. setComments runs after this, so the comment
							// passed already holds its text. For example, <subjectcomment
							// commentid="9"><commentcontent>hi</commentcontent></subjectcomment>
							// gives a comment with id 9 and content "hi".
							commentInfo.setCommentContent(parser.nextText());
						}
						//逐个添加到评论集合对象。
						commentsInfo.setComments(commentInfo);
					}
					//评论集合遍历结束。
					else if (eventType == XmlPullParser.END_TAG
							&& elementName.equalsIgnoreCase("subjectcomments")) {
						//将评论集合对象添加到协议包对象中。
						subjectCommentsPacket.addItem(commentsInfo);
						//跳出循环。
						break;
					}
				}
			}
			//解析完成结束。
			else if ((eventType == XmlPullParser.END_TAG && elementName
					.equalsIgnoreCase("query"))
					|| eventType == XmlPullParser.END_DOCUMENT) {
				//跳出最外层循环。
				break;
			}
		}
		//返回解析完成的协议包对象。
		return subjectCommentsPacket;
	}
}
