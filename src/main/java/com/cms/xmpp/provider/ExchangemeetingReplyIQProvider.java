/*
 * Turns an exchange-meeting reply IQ into an ExchangemeetingReplyPacket by walking the XML pull
 * stream forward. parseIQ looks for each <replys> element and copies its attributes into a
 * SubjectRepliesInfo. It then hands the same parser to parserRequestInfo, which consumes
 * everything up to the matching </replys> and fills in the nested <reply> and
 * <exchangemeetingcomment> items; only after that is the group added to the packet. Both methods
 * share the parser's position, so parserRequestInfo must be called right after the <replys> start
 * tag has been read. Parsing ends at </query> or at the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.xmpp.packet.ExchangemeetingReplyPacket;
import com.cms.xmpp.packet.model.SubjectCommentInfo;
import com.cms.xmpp.packet.model.SubjectRepliesInfo;
import com.cms.xmpp.packet.model.SubjectReplyInfo;
import com.tencent.open.utils.Util;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * 讨论解析
 * 
 */
public class ExchangemeetingReplyIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The packet is built with whatever SubjectListActivity.ModID holds at the moment of
		// parsing, not with a value read from the XML.
		ExchangemeetingReplyPacket replyPacket = new ExchangemeetingReplyPacket(
				SubjectListActivity.ModID);
		while (true) {
			// The event type is tested before the name in every branch, so text and END_DOCUMENT
			// events, whose name is null, never reach equalsIgnoreCase.
			int eventType = parser.next();
			String nameString = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& nameString.equalsIgnoreCase("replys")) {
				SubjectRepliesInfo requests = new SubjectRepliesInfo();
				int attrsCount = parser.getAttributeCount();
				// Attribute names match case-insensitively and unknown names are ignored. A
				// non-numeric value in any Integer or Long field throws NumberFormatException out
				// of parseIQ, which abandons the whole packet.
				for (int i = 0; i < attrsCount; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("isadd")) {
						requests.setIsAdd(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isdel")) {
						requests.setIsDel(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("istop")) {
						requests.setIsTop(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("ishang")) {
						requests.setIsHang(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isref")) {
						requests.setIsRef(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isedit")) {
						requests.setIsEdit(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isread")) {
						requests.setIsRead(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("subjectid")) {
						requests.setRequestId(Long.parseLong(value));
					} else if (name.equalsIgnoreCase("maxtime")) {
						requests.setMaxTime(value);
					} else if (name.equalsIgnoreCase("mintime")) {
						requests.setMintime(value);
					} else if (name.equalsIgnoreCase("client")) {
						requests.setClient(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("action")) {
						requests.setAction(value);
					} else if (name.equalsIgnoreCase("maxid")) {
						requests.setMaxId(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("minid")) {
						requests.setMinId(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("pulltype")) {
						requests.setPullType(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("cleardata")) {
						// An empty cleardata leaves the field untouched. Otherwise "true" in any
						// letter case gives 1, and every other text, including "1", gives 0.
						if (!Util.isEmpty(value)) {
							requests.setCleardata(Boolean.parseBoolean(value) ? 1
									: 0);
						}
					} else if (name.equalsIgnoreCase("userid")) {
						requests.userId = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("exchangemeetingid")) {
						requests.setRequestId(Long.parseLong(value));
					}
				}
				// Must run before addItem. It consumes the child elements up to </replys>, so the
				// outer loop resumes after that end tag rather than seeing the <reply> tags
				// itself.
				parserRequestInfo(requests, parser);
				replyPacket.addItem(requests);
			} else if (eventType == XmlPullParser.END_TAG
					&& nameString.equalsIgnoreCase("query")) {
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT)
				break;
		}
		return replyPacket;
	}

	/**
	 * Reads <reply> children until </replys>, which is its only exit. Each reply's attributes go
	 * through a chain of independent if tests, so every attribute is compared with every name. An
	 * inner loop then reads the reply's body until </reply>. Elements other than <reply> that sit
	 * between replies are skipped.
	 */
	private void parserRequestInfo(SubjectRepliesInfo requests,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String nameString = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& nameString.equalsIgnoreCase("reply")) {
				SubjectReplyInfo request = new SubjectReplyInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);

					if (name.equalsIgnoreCase("replyid")) {
						request.setId(Integer.parseInt(value));
					}
					// subjectid is parsed as an int here, while exchangemeetingid below is parsed
					// as a long. Both end up in requestId, and the last attribute wins.
					if (name.equalsIgnoreCase("subjectid")) {
						request.setRequestId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("userid")) {
						request.setUserId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("systemmsg")) {
						request.setSystemmsg(value);
					}
					if (name.equalsIgnoreCase("createdate")) {
						request.setCreatedate(value);
					}
					if (name.equalsIgnoreCase("attids")) {
						request.setAttIds(value);
					}
					if (name.equalsIgnoreCase("globalno")) {
						request.setGlobalNo(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("refids")) {
						request.setRefIds(value);
					}

					if (name.equalsIgnoreCase("baseid")) {
						request.setBaseId(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("topformid")) {
						request.setTopformid(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("updatetime")) {
						request.setUpdateTime(value);
					}

					if (name.equalsIgnoreCase("client")) {
						request.setClient(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("istop")) {
						request.setIsTop(Integer.parseInt(value));
					}

					if (name.equalsIgnoreCase("isnew")) {
						request.setIsnew(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("rootid")) {
						request.setRootid(Integer.parseInt(value));
					}

					if (name.equalsIgnoreCase("isdel")) {
						request.setIsDel(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("state")) {
						request.setState(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("touser")) {
						request.setToUser(value);
					}
					if (name.equalsIgnoreCase("touserid")) {
						request.touserid = Integer.parseInt(value);
					}
					if (name.equalsIgnoreCase("username")) {
						request.setUserName(value);
					}
					if (name.equalsIgnoreCase("avatar")) {
						request.setAvatar(value);
					}
					if (name.equalsIgnoreCase("sex")) {
						request.setSex(Integer.parseInt(value));
					}
					if (name.equalsIgnoreCase("departname")) {
						request.setDepartName(value);
					}
					if (name.equalsIgnoreCase("rolename")) {
						request.setRoleName(value);
					}

					if (name.equalsIgnoreCase("gratuitymoney")) {
						request.gratuitymoney = Integer.parseInt(value);
					}
					if (name.equalsIgnoreCase("gratuitynumber")) {
						request.gratuitynumber = Integer.parseInt(value);
					}
					if (name.equalsIgnoreCase("agreement")) {
						request.agreement = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("exchangemeetingid")) {
						request.setRequestId(Long.parseLong(value));
					}
				}

				while (true) {
					eventType = parser.next();
					nameString = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& nameString.equalsIgnoreCase("content")) {
						// nextText returns the element's text and leaves the parser on </content>,
						// so the next call to next moves past it without the loop seeing a second
						// content event.
						request.setContent(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG
							&& nameString
									.equalsIgnoreCase("exchangemeetingcomment")) {
						// Each <exchangemeetingcomment> gets its own SubjectCommentInfo, filled
						// first from attributes and then from the <commentcontent> child. It is
						// attached to the reply only when its end tag is reached.
						SubjectCommentInfo mInfo = new SubjectCommentInfo();
						int num = parser.getAttributeCount();
						for (int n = 0; n < num; n++) {
							String name = parser.getAttributeName(n);
							String value = parser.getAttributeValue(n);
							if (name.equalsIgnoreCase("commentid")) {
								mInfo.setId(Integer.parseInt(value));
							}
							if (name.equalsIgnoreCase("replyid")) {
								mInfo.setReplyId(Integer.parseInt(value));
							}
							if (name.equalsIgnoreCase("userid")) {
								mInfo.setUserId(Integer.parseInt(value));
							}
							if (name.equalsIgnoreCase("createdate")) {
								mInfo.setCommentTime(value);
							}
							if (name.equalsIgnoreCase("attachmentids")) {
								mInfo.setAttIds(value);
							}

							if (name.equalsIgnoreCase("updatetime")) {
								mInfo.setUpdateTime(value);
							}
							if (name.equalsIgnoreCase("isdelete")) {
								mInfo.setIsDel(Integer.parseInt(value));
							}

							if (name.equalsIgnoreCase("client")) {
								mInfo.setClient(Integer.parseInt(value));
							}

							if (name.equalsIgnoreCase("isnew")) {
								mInfo.setIsnew(Integer.parseInt(value));
							}
							if (name.equalsIgnoreCase("rootid")) {
								mInfo.setRootid(Integer.parseInt(value));
							}
						}
						// Any element inside the comment other than <commentcontent> is passed
						// over. The comment is added once, at </exchangemeetingcomment>.
						while (true) {
							eventType = parser.next();
							nameString = parser.getName();
							if (eventType == XmlPullParser.START_TAG
									&& nameString
											.equalsIgnoreCase("commentcontent")) {
								mInfo.setCommentContent(parser.nextText());
							} else if (eventType == XmlPullParser.END_TAG
									&& nameString
											.equalsIgnoreCase("exchangemeetingcomment")) {
								request.addComment(mInfo);
								break;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG
							&& nameString.equalsIgnoreCase("reply")) {
						// The finished reply is handed to requests only on </reply>.
						requests.setReply(request);
						break;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG
					&& nameString.equalsIgnoreCase("replys"))
				return;
		}
	}
}
