/*
 * Converts a task alert-user IQ payload into a TaskAlertUserPacket. For each <taskalertusers>
 * element it copies the attributes onto a TaskAlertUsersInfo and then reads its children: a
 * <content> text, <taskreply> entries with their own content and nested <taskcomment> children,
 * and <alertuser> entries. The group is added to the packet at </taskalertusers>, and the outer
 * loop ends at </query> or the end of the document. Each level of nesting is handled by an inline
 * loop that ends at its element's closing tag, so a <content> is consumed by the innermost loop
 * that is open.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.TaskAlertUserPacket;
import com.cms.xmpp.packet.model.TaskAlertUserInfo;
import com.cms.xmpp.packet.model.TaskAlertUsersInfo;
import com.cms.xmpp.packet.model.TaskCommentInfo;
import com.cms.xmpp.packet.model.TaskReplyInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TaskAlertUserIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		TaskAlertUserPacket packet = new TaskAlertUserPacket();
		// Events outside <taskalertusers>, such as whitespace text, match no test and are skipped;
		// each test checks eventType first, so the null name of a text event is never used.
		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("taskalertusers")) {
				TaskAlertUsersInfo alertusers = new TaskAlertUsersInfo();
				int cnt = parser.getAttributeCount();
				String name, value;
				for (int i = 0; i < cnt; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("ids"))
						alertusers.setIds(value);
					else if (name.equalsIgnoreCase("isadd"))
						alertusers.setIsAdd(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("isdel"))
						alertusers.setIsDel(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("isread"))
						alertusers.setIsRead(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("replydate"))
						alertusers.setReplyDate(value);
					else if (name.equalsIgnoreCase("taskid"))
						alertusers.setTaskId(Long.parseLong(value));
					else if (name.equalsIgnoreCase("userid"))
						alertusers.setUserId(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("client"))
						alertusers.setClient(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("attachmentids"))
						alertusers.setAttachmentIds(value);
					else if (name.equalsIgnoreCase("isedit"))
						alertusers.setIsedit(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("oldreplydate"))
						alertusers.setOldreplydate(value);
				}
				// Reads the group's children until </taskalertusers>; end tags of children match
				// no test and are passed over.
				while (true) {
					eventType = parser.next();
					tag = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("content")) {
						// This <content> belongs to the group itself; a <content> inside
						// <taskreply> is consumed by the reply loop below before this loop can see
						// it.
						alertusers.setContent(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("taskreply")) {

						TaskReplyInfo reply = new TaskReplyInfo();
						cnt = parser.getAttributeCount();
						for (int i = 0; i < cnt; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("attids"))
								reply.setAttIds(value);
							else if (name.equalsIgnoreCase("baseid"))
								reply.setBaseId(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("globalno"))
								reply.setGlobalNo(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("id"))
								reply.setReplyId(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("istop"))
								reply.setIsTop(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("refcontent"))
								reply.setRefContent(value);
							else if (name.equalsIgnoreCase("refid"))
								reply.setRefIds(value);
							else if (name.equalsIgnoreCase("replytime"))
								reply.setReplyTime(value);
							else if (name.equalsIgnoreCase("taskid"))
								reply.setTaskId(Long.parseLong(value));
							else if (name.equalsIgnoreCase("touser"))
								reply.setToUser(value);
							else if (name.equalsIgnoreCase("userid"))
								reply.setUserId(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("client"))
								reply.setClient(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("username"))
								reply.username = value;
							else if (name.equalsIgnoreCase("avatar"))
								reply.avatar = value;
							else if (name.equalsIgnoreCase("sex"))
								reply.sex = Integer.parseInt(value);
							else if (name.equalsIgnoreCase("tousername"))
								reply.tousername = value;
							else if (name.equalsIgnoreCase("toavatar"))
								reply.toavatar = value;
							else if (name.equalsIgnoreCase("tosex"))
								reply.tosex = Integer.parseInt(value);
						}

						// Reads the reply's children until </taskreply>, so the reply is complete
						// before it is attached to the group.
						while (true) {
							eventType = parser.next();
							tag = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& tag.equalsIgnoreCase("content")) {
								reply.setContent(parser.nextText());
							} else if (eventType == XmlPullParser.START_TAG
									&& tag.equalsIgnoreCase("taskcomment")) {
								TaskCommentInfo comment = new TaskCommentInfo();
								cnt = parser.getAttributeCount();

								for (int i = 0; i < cnt; i++) {
									name = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if (name.equalsIgnoreCase("commenttime"))
										comment.setCommentTime(value);
									else if (name.equalsIgnoreCase("id"))
										comment.setId(Integer.parseInt(value));
									else if (name.equalsIgnoreCase("replyid"))
										comment.setReplyId(Integer
												.parseInt(value));
									else if (name.equalsIgnoreCase("userid"))
										comment.setUserId(Integer
												.parseInt(value));
									else if (name.equalsIgnoreCase("client"))
										comment.setClient(Integer
												.parseInt(value));
									else if (name.equalsIgnoreCase("username"))
										comment.username = value;
									else if (name.equalsIgnoreCase("avatar"))
										comment.avatar = value;
									else if (name.equalsIgnoreCase("sex"))
										comment.sex = Integer.parseInt(value);
								}
								// The comment text is read only when <commentcontent> is the very
								// next event after <taskcomment>; with whitespace text or another
								// node in between, the content stays unset and the comment is
								// still added.
								eventType = parser.next();
								tag = parser.getName();
								if (eventType == XmlPullParser.START_TAG
										&& tag.equalsIgnoreCase("commentcontent"))
									comment.setCommentContent(parser.nextText());
								// The comment is attached right away rather than at
								// </taskcomment>; that end tag later passes through the reply loop
								// unmatched.
								reply.addComment(comment);
							} else if (eventType == XmlPullParser.END_TAG
									&& tag.equalsIgnoreCase("taskreply"))
								break;
						}
						// setReply runs once per <taskreply>, after its end tag has been reached.
						alertusers.setReply(reply);
					} else if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("alertuser")) {
						// An <alertuser> carries its data only in attributes; its end tag is
						// skipped by the enclosing loop.
						TaskAlertUserInfo alertuser = new TaskAlertUserInfo();
						cnt = parser.getAttributeCount();
						for (int i = 0; i < cnt; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("isread"))
								alertuser.setIsRead(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("replydate"))
								alertuser.setReplyDate(value);
							else if (name.equalsIgnoreCase("sort"))
								alertuser.setSort(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("taskid"))
								alertuser.setTaskId(Long.parseLong(value));
							else if (name.equalsIgnoreCase("userid"))
								alertuser.setUserId(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("client"))
								alertuser.setClient(Integer.parseInt(value));
							else if (name.equalsIgnoreCase("looktime"))
								alertuser.setLooktime(value);
							else if (name.equalsIgnoreCase("username"))
								alertuser.username = value;
							else if (name.equalsIgnoreCase("avatar"))
								alertuser.avatar = value;
							else if (name.equalsIgnoreCase("sex"))
								alertuser.sex = Integer.parseInt(value);

						}
						alertusers.addAlertUser(alertuser);
					} else if (eventType == XmlPullParser.END_TAG
							&& tag.equalsIgnoreCase("taskalertusers")) {
						// Added only at the group's end tag, after its content, reply and alert
						// users have all been read.
						packet.addItem(alertusers);
						break;
					}

				}
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT) {
				// Leaving here returns the packet after one addItem call per <taskalertusers>
				// group read, or none if there were no groups.
				break;
			}
		}
		return packet;
	}

}
