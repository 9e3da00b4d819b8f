/*
 * Turns the child elements of an XMPP IQ query into a SubjectReplyPacket tagged with
 * SubjectListActivity.ModID. parseIQ pulls events until it meets a <replys> start tag and copies
 * that element's attributes onto a new SubjectRepliesInfo. It then passes the same parser to
 * parserRequestInfo, which consumes everything up to the matching </replys>, building a
 * SubjectReplyInfo for each <reply> and a SubjectCommentInfo for each nested <subjectcomment>.
 * Each finished group is added to the packet, and parsing ends at </query> or the end of the
 * document. Numeric attributes go through Integer.parseInt or Long.parseLong, so a non-numeric
 * value throws NumberFormatException out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.xmpp.packet.SubjectReplyPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class SubjectReplyIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The packet exists before any event is read, so a query with no <replys> element still
		// yields an empty packet rather than null.
		SubjectReplyPacket replyPacket = new SubjectReplyPacket(SubjectListActivity.ModID);
		
		while (true) {
			int eventType = parser.next();
			// getName is null for text and document events; every test below checks eventType
			// first and && short-circuits, so equalsIgnoreCase is only reached on tags.
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("replys")) {
				SubjectRepliesInfo requests = new SubjectRepliesInfo();
				int cnt = parser.getAttributeCount();
				String name, value;
				for (int i = 0; i < cnt; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					// Attribute names match without regard to case and unknown attributes are
					// ignored; if a name repeats, its setter runs again with the later value.
					if (name.equalsIgnoreCase("isadd"))
						requests.setIsAdd(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("isdel"))
						requests.setIsDel(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("istop"))
						requests.setIsTop(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("ishang"))
						requests.setIsHang(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("isref"))
						requests.setIsRef(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("isedit"))
						requests.setIsEdit(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("isread"))
						requests.setIsRead(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("subjectid"))
						requests.setRequestId(Long.parseLong(value));
					else if (name.equalsIgnoreCase("maxtime"))
						requests.setMaxTime(value);
					else if (name.equalsIgnoreCase("mintime"))
						requests.setMintime(value);
					else if (name.equalsIgnoreCase("client"))
						requests.setClient(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("action"))
						requests.setAction(value);
					else if (name.equalsIgnoreCase("maxid"))
						requests.setMaxId(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("minid"))
						requests.setMinId(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("pulltype"))
						requests.setPullType(Integer.parseInt(value));
					else if (name.equalsIgnoreCase("cleardata"))
					{
						// An empty cleardata leaves the field untouched; otherwise
						// Boolean.parseBoolean maps "true" in any case to 1 and any other text,
						// such as "1" or "yes", to 0.
						if(!Util.isEmpty(value))
							requests.setCleardata(Boolean.parseBoolean(value)?1:0);
					}
					else if (name.equalsIgnoreCase("userid"))
						requests.userId = Integer.parseInt(value);
				}
				// parserRequestInfo returns with the parser on </replys>, so the group is complete
				// before it is added and the outer loop resumes after this element.
				parserRequestInfo(requests, parser);
				replyPacket.addItem(requests);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT)
				return replyPacket;
		}
	}

	// 解析Request中的Reply部份
	private void parserRequestInfo(SubjectRepliesInfo requests,
			XmlPullParser parser) throws Exception {
		// Reads <reply> children until </replys>; events that match no test, such as whitespace
		// text between replies, are skipped.
		while (true) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tag.equalsIgnoreCase("reply")) {
				SubjectReplyInfo request = new SubjectReplyInfo();
				int cnt = parser.getAttributeCount();
				String name, value;
				for (int i = 0; i < cnt; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					// These are separate ifs rather than an else-if chain, so each attribute is
					// compared against every name; since the names differ, at most one setter
					// fires per attribute.
					if (name.equalsIgnoreCase("replyid"))
						request.setId(Integer.parseInt(value));
					// subjectid is parsed as int here, while parseIQ reads the group's subjectid
					// as long, so a value above 2147483647 throws NumberFormatException at this
					// point.
					if (name.equalsIgnoreCase("subjectid"))
						request.setRequestId(Integer.parseInt(value));
					if (name.equalsIgnoreCase("userid"))
						request.setUserId(Integer.parseInt(value));
					if (name.equalsIgnoreCase("systemmsg"))
						request.setSystemmsg(value);
					if (name.equalsIgnoreCase("createdate"))
						request.setCreatedate(value);
					if (name.equalsIgnoreCase("attids"))
						request.setAttIds(value);
					if (name.equalsIgnoreCase("globalno"))
						request.setGlobalNo(Integer.parseInt(value));
					if (name.equalsIgnoreCase("refids"))
						request.setRefIds(value);
					if (name.equalsIgnoreCase("baseid"))
						request.setBaseId(Integer.parseInt(value));
					if (name.equalsIgnoreCase("topformid"))
						request.setTopformid(Integer.parseInt(value));
					if (name.equalsIgnoreCase("updatetime"))
						request.setUpdateTime(value);
					if (name.equalsIgnoreCase("client"))
						request.setClient(Integer.parseInt(value));
					if (name.equalsIgnoreCase("istop"))
						request.setIsTop(Integer.parseInt(value));
					if (name.equalsIgnoreCase("isnew"))
						request.setIsnew(Integer.parseInt(value));
					if (name.equalsIgnoreCase("rootid"))
						request.setRootid(Integer.parseInt(value));
					if (name.equalsIgnoreCase("isdel"))
						request.setIsDel(Integer.parseInt(value));
					if (name.equalsIgnoreCase("state"))
						request.setState(Integer.parseInt(value));
					if (name.equalsIgnoreCase("touser"))
						request.setToUser(value);
					if (name.equalsIgnoreCase("touserid"))
						request.touserid = Integer.parseInt(value);
					if (name.equalsIgnoreCase("username"))
						request.setUserName(value);
					if (name.equalsIgnoreCase("avatar"))
						request.setAvatar(value);
					if (name.equalsIgnoreCase("sex"))
						request.setSex(Integer.parseInt(value));
					if (name.equalsIgnoreCase("departname"))
						request.setDepartName(value);
					if (name.equalsIgnoreCase("rolename"))
						request.setRoleName(value);
					if (name.equalsIgnoreCase("gratuitymoney"))
						request.gratuitymoney = Integer.parseInt(value);
					if (name.equalsIgnoreCase("gratuitynumber"))
						request.gratuitynumber = Integer.parseInt(value);
					if (name.equalsIgnoreCase("agreement"))
						request.agreement = Integer.parseInt(value);
				}

				// Consumes the reply's children until </reply>; nextText leaves the parser on
				// </content>, which the next call to next moves past.
				while (true) {
					eventType = parser.next();
					tag = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("content")) {
						request.setContent(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG
							&& tag.equalsIgnoreCase("subjectcomment")) {
						// Each <subjectcomment> gets a fresh SubjectCommentInfo, and its
						// attributes are read while the parser still sits on the start tag.
						SubjectCommentInfo mInfo = new SubjectCommentInfo();
						int num = parser.getAttributeCount();
						for (int j = 0; j < num; j++) {
							name = parser.getAttributeName(j);
							value = parser.getAttributeValue(j);
							if (name.equalsIgnoreCase("commentid"))
								mInfo.setId(Integer.parseInt(value));
							if (name.equalsIgnoreCase("replyid"))
								mInfo.setReplyId(Integer.parseInt(value));
							if (name.equalsIgnoreCase("userid"))
								mInfo.setUserId(Integer.parseInt(value));
							if (name.equalsIgnoreCase("createdate"))
								mInfo.setCommentTime(value);
							if (name.equalsIgnoreCase("attachmentids"))
								mInfo.setAttIds(value);
							if (name.equalsIgnoreCase("updatetime"))
								mInfo.setUpdateTime(value);
							if (name.equalsIgnoreCase("isdelete"))
								mInfo.setIsDel(Integer.parseInt(value));
							if (name.equalsIgnoreCase("client"))
								mInfo.setClient(Integer.parseInt(value));
							if (name.equalsIgnoreCase("isnew"))
								mInfo.setIsnew(Integer.parseInt(value));
							if (name.equalsIgnoreCase("rootid"))
								mInfo.setRootid(Integer.parseInt(value));
						}
						// The comment is attached only at </subjectcomment>, so its
						// <commentcontent> may appear anywhere inside it; other child elements are
						// skipped.
						while (true) {
							eventType = parser.next();
							tag = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& tag.equalsIgnoreCase("commentcontent")) {
								mInfo.setCommentContent(parser.nextText());
							} else if (eventType == XmlPullParser.END_TAG
									&& tag.equalsIgnoreCase("subjectcomment")) {
								request.addComment(mInfo);
								break;
							}
						}
						// Goes back to reading the reply's children from the event after
						// </subjectcomment>.
						continue;
					} else if (eventType == XmlPullParser.END_TAG
							&& tag.equalsIgnoreCase("reply"))
						break;
				}
				// Reached only after </reply>, so the reply handed to setReply already carries its
				// content and all of its comments.
				requests.setReply(request);
			} else if (eventType == XmlPullParser.END_TAG
					&& tag.equalsIgnoreCase("replys"))
				return;
		}
	}

}
