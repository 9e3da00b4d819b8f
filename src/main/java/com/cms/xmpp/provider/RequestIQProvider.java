/*
 * Turns an XMPP IQ payload into a RequestPacket by pulling XML events and copying element
 * attributes into model objects. parseIQ walks the query element and hands each requests element
 * to parserRequestInfo, which builds one RequestInfo per request child and hands nested tags and
 * requestprojects sections to parseTags and tagProjects. All four methods share one XmlPullParser
 * and advance it in place, so each helper must return with the parser on its own closing tag for
 * the caller's loop to resume in the right spot. Names match case-insensitively and unknown ones
 * are skipped. Numeric attributes go through Integer.parseInt or Long.parseLong, so a non-numeric
 * value throws and aborts the whole parse.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.RequestPacket;
import com.cms.xmpp.packet.model.RequestAlertUserInfo;
import com.cms.xmpp.packet.model.RequestInfo;
import com.cms.xmpp.packet.model.RequestReplyInfo;
import com.cms.xmpp.packet.model.RequestUserInfo;
import com.cms.xmpp.packet.model.RequestsInfo;
import com.cms.xmpp.packet.model.TagInfo;
import com.cms.xmpp.packet.model.TaskProjectInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps no fields; each parseIQ call builds a fresh RequestPacket, so nothing carries over from
 * one stanza to the next.
 */
public class RequestIQProvider implements IQProvider {

	/**
	 * Reads events until the closing query tag or the end of the document, adding one RequestsInfo
	 * per requests element in document order. Other elements and text are passed over, so a
	 * payload with no requests element yields a packet with no items.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		RequestPacket packet = new RequestPacket();
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			// The START_TAG test comes first, so events without a name, such as text, never reach
			// the string comparison.
			if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requests")) {
				RequestsInfo requestsInfo = new RequestsInfo();
				// Each attribute is matched by name in turn. For example, acceptuser="12" calls
				// setAcceptUser(12), id is parsed as a long, and keyword, requeststate and the
				// time bounds stay strings.
				int countA = parser.getAttributeCount();
				for (int i = 0; i < countA; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("acceptuser")) {
						requestsInfo.setAcceptUser(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("addtimee")) {
						requestsInfo.setAddTimeE(value);
					} else if (name.equalsIgnoreCase("addtimes")) {
						requestsInfo.setAddTimeS(value);
					} else if (name.equalsIgnoreCase("finishdatee")) {
						requestsInfo.setFinishDateE(value);
					} else if (name.equalsIgnoreCase("finishdates")) {
						requestsInfo.setFinishDateS(value);
					} else if (name.equalsIgnoreCase("id")) {
						requestsInfo.setId(Long.parseLong(value));
					} else if (name.equalsIgnoreCase("isadd")) {
						requestsInfo.setIsAdd(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isedit")) {
						requestsInfo.setIsEdit(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isread")) {
						requestsInfo.setIsRead(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("keyword")) {
						requestsInfo.setKeyWord(value);
					} else if (name.equalsIgnoreCase("page")) {
						requestsInfo.setPage(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("requeststate")) {
						requestsInfo.setRequestState(value);
					} else if (name.equalsIgnoreCase("mintime")) {
						requestsInfo.setMinTime(value);
					} else if (name.equalsIgnoreCase("maxtime")) {
						requestsInfo.setMaxTime(value);
					} else if (name.equalsIgnoreCase("senduser")) {
						requestsInfo.setSendUser(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("size")) {
						requestsInfo.setSize(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("uncompletenum")) {
						requestsInfo.setUnCompleteNum(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("unrepliednum")) {
						requestsInfo.setUnRepliedNum(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("userid")) {
						requestsInfo.setUserId(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("workingnum")) {
						requestsInfo.setWorkingNum(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("client")) {
						requestsInfo.setClient(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("myrole")) {
						requestsInfo.setMyRole(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isserach")) {
						requestsInfo.setIsSearch(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("isdetail")) {
						requestsInfo.setIsdetail(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("tagid")) {
						requestsInfo.setTagid(Integer.parseInt(value));
					}
				}
				// Runs before addItem because it consumes every event up to the closing requests
				// tag, filling requestsInfo with its requests, and leaves the parser there so the
				// outer loop continues after that block.
				parserRequestInfo(requestsInfo, parser);
				packet.addItem(requestsInfo);
			} 
			else if ((eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("query")) || eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		}
		return packet;
	}

	/**
	 * Reads child request elements until the closing requests tag. A RequestInfo is added to
	 * requestsInfo only when its closing request tag is met, so the list follows document order
	 * and each entry already holds everything nested inside it. Title, content, alerttext and
	 * statetext fill text fields. Requestuser, requestdepartheaduser, alertuser and requestreply
	 * become child objects built from their attributes.
	 */
	private void parserRequestInfo(RequestsInfo requestsInfo, XmlPullParser parser) throws Exception {
		boolean finsh = false;
		while (!finsh) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("request")) {
				RequestInfo requestInfo = new RequestInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("addtime")) {
						requestInfo.setAddTime(value);
					} else if (name.equalsIgnoreCase("categoryid")) {
						// categoryid and projectid go straight into the workproject fields;
						// projectid stays a string while categoryid must be numeric.
						requestInfo.workprojectcategoryid=Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("projectid")) {
						requestInfo.workprojectid=value;
					} else if (name.equalsIgnoreCase("rank")) {
						requestInfo.rank=Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("projecttitle")) {
						requestInfo.projecttitle=value;
					} else if (name.equalsIgnoreCase("projectcount")) {
						requestInfo.projectcount=Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("categoryname")) {
						requestInfo.categoryname=value;
					}else if (name.equalsIgnoreCase("cbr")) {
						requestInfo.setCbr(value);
					} else if (name.equalsIgnoreCase("cdr")) {
						requestInfo.setCdr(value);
					} else if (name.equalsIgnoreCase("csr")) {
						requestInfo.setCsr(value);
					} else if (name.equalsIgnoreCase("finishdate")) {
						requestInfo.setFinishDate(value);
					} else if (name.equalsIgnoreCase("gtcdr")) {
						requestInfo.setGtcdr(value);
					} else if (name.equalsIgnoreCase("id")) {
						requestInfo.setId(Long.parseLong(value));
					}else if (name.equalsIgnoreCase("lasttime")) {
						requestInfo.setLastTime(value);
					}  else if (name.equalsIgnoreCase("replydate")) {
						requestInfo.setReplyDate(value);
					} else if (name.equalsIgnoreCase("state")) {
						requestInfo.setState(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("tbr")) {
						requestInfo.setTbr(value);
					} else if (name.equalsIgnoreCase("attachmentids")) {
						requestInfo.setAttachmentIds(value);
					} else if (name.equalsIgnoreCase("client")) {
						requestInfo.setClient(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("flag")) {
						// The flag attribute is stored through setAlertflag.
						requestInfo.setAlertflag(Integer.parseInt(value));
					}  else if (name.equalsIgnoreCase("formatidstr")) {
						requestInfo.setFormatidstr(value);
					}else if (name.equalsIgnoreCase("ishavetag")) {
						requestInfo.ishavetag=Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("badge")) {
						requestInfo.badge=Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isclose")) {
						requestInfo.isclose=Integer.parseInt(value);
					}
				}
				// Loops over the body of one request. It ends only on the closing request tag, not
				// on the end of the document.
				boolean finish = false;
				while (!finish) {
					eventType = parser.next();
					tag = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("title")) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next pass starts after the element.
						requestInfo.setTitle(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("content")) {
						requestInfo.setContent(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("alerttext")) {
						requestInfo.setAlerttext(parser.nextText());
					}else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("statetext")) {
						requestInfo.setStatetext(parser.nextText());
					}
					else if(eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("tags")){
						// A fresh list is made for each tags element. Assigning it replaces any
						// list set by an earlier tags element in the same request.
						List<TagInfo> tagInfos = new ArrayList<TagInfo>();
						parseTags(tagInfos, parser);
						requestInfo.tagInfos = tagInfos;
					}
					else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestuser")) {
						// Each requestuser element adds one RequestUserInfo to the request's user
						// list.
						RequestUserInfo requestUserInfo = new RequestUserInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("ismustreply")) {
								requestUserInfo.setIsMustReply(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isread")) {
								requestUserInfo.setIsRead(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("requestid")) {
								requestUserInfo.setRequestId(Long.parseLong(value));
							} else if (name.equalsIgnoreCase("sort")) {
								requestUserInfo.setSort(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userid")) {
								requestUserInfo.setUserId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userstatus")) {
								requestUserInfo.setUserStatus(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("client")) {
								requestUserInfo.setClient(Integer.parseInt(value));
							}else if (name.equalsIgnoreCase("username")) {
								requestUserInfo.username=value;
							} else  if (name.equalsIgnoreCase("avatar")) {
								requestUserInfo.avatar=value;
							}else if (name.equalsIgnoreCase("sex")) {
								requestUserInfo.sex=Integer.parseInt(value);
							}
						}
						requestInfo.addRequestUser(requestUserInfo);
					}else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestdepartheaduser")) {
						// Parsed the same way as requestuser and added to the same list. Because
						// the status is set after the attribute loop, it overrides any userstatus
						// attribute. Example: two requestuser elements plus one
						// requestdepartheaduser with userstatus="1" leave three entries, the last
						// with status 89.
						RequestUserInfo requestUserInfo = new RequestUserInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("ismustreply")) {
								requestUserInfo.setIsMustReply(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isread")) {
								requestUserInfo.setIsRead(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("requestid")) {
								requestUserInfo.setRequestId(Long.parseLong(value));
							} else if (name.equalsIgnoreCase("sort")) {
								requestUserInfo.setSort(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userid")) {
								requestUserInfo.setUserId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userstatus")) {
								requestUserInfo.setUserStatus(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("client")) {
								requestUserInfo.setClient(Integer.parseInt(value));
							}else if (name.equalsIgnoreCase("username")) {
								requestUserInfo.username=value;
							} else  if (name.equalsIgnoreCase("avatar")) {
								requestUserInfo.avatar=value;
							}else if (name.equalsIgnoreCase("sex")) {
								requestUserInfo.sex=Integer.parseInt(value);
							}
						}
						// department heads are marked with a fixed user status
						requestUserInfo.setUserStatus(89);
						requestInfo.addRequestUser(requestUserInfo);
					}
					else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestprojects")) {
						// Consumes events up to the closing requestprojects tag and returns there,
						// so this loop resumes after the whole section.
						tagProjects(parser, requestInfo);
					}
					else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("alertuser")) {
						// Alert users go to a separate list through addRequestAlertUser. Their
						// attributes include replydate but not ismustreply or userstatus.
						RequestAlertUserInfo requestAlertUserInfo = new RequestAlertUserInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("client")) {
								requestAlertUserInfo.setClient(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isread")) {
								requestAlertUserInfo.setIsRead(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("replydate")) {
								requestAlertUserInfo.setReplyDate(value);
							} else if (name.equalsIgnoreCase("requestid")) {
								requestAlertUserInfo.setRequestId(Long.parseLong(value));
							} else if (name.equalsIgnoreCase("sort")) {
								requestAlertUserInfo.setSort(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userid")) {
								requestAlertUserInfo.setUserId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("username")) {
								requestAlertUserInfo.username=value;
							} else  if (name.equalsIgnoreCase("avatar")) {
								requestAlertUserInfo.avatar=value;
							}else if (name.equalsIgnoreCase("sex")) {
								requestAlertUserInfo.sex=Integer.parseInt(value);
							}
						}
						requestInfo.addRequestAlertUser(requestAlertUserInfo);
					} else if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestreply")) {
						RequestReplyInfo requestReplyInfo = new RequestReplyInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							String name = parser.getAttributeName(i);
							String value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("attids")) {
								requestReplyInfo.setAttIds(value);
							} else if (name.equalsIgnoreCase("baseid")) {
								requestReplyInfo.setBaseId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("globalno")) {
								requestReplyInfo.setGlobalNo(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("id")) {
								// The reply id is parsed as an int, while requestid is parsed as a
								// long.
								requestReplyInfo.setId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("istop")) {
								requestReplyInfo.setIsTop(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("refcontent")) {
								requestReplyInfo.setRefContent(value);
							} else if (name.equalsIgnoreCase("refids")) {
								requestReplyInfo.setRefIds(value);
							} else if (name.equalsIgnoreCase("replytime")) {
								requestReplyInfo.setReplyTime(value);
							} else if (name.equalsIgnoreCase("requestid")) {
								requestReplyInfo.setRequestId(Long.parseLong(value));
							} else if (name.equalsIgnoreCase("userid")) {
								requestReplyInfo.setUserId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("client")) {
								requestReplyInfo.setClient(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("username")) {
								requestReplyInfo.username=value;
							} else  if (name.equalsIgnoreCase("avatar")) {
								requestReplyInfo.avatar=value;
							}else if (name.equalsIgnoreCase("sex")) {
								requestReplyInfo.sex=Integer.parseInt(value);
							}
						}
						// The reply's <content> is read from anywhere inside <requestreply>, and
						// the parser is left on </requestreply>.
						eventType = parser.next();
						tag = parser.getName();
						// This loop swallows everything up to the closing requestreply tag. As a
						// result, a content element inside the reply sets the reply's content and
						// never reaches the outer content branch, which sets the request's own
						// content.
						while (!(eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("requestreply"))) {
							if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("content")) {
								requestReplyInfo.setContent(parser.nextText());
							}
							eventType = parser.next();
							tag = parser.getName();
						}
						// setReply is called once for each requestreply element in the request.
						requestInfo.setReply(requestReplyInfo);
					} else if (eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("request")) {
						// This is the only place a request is added and its inner loop is left.
						requestsInfo.addRequest(requestInfo);
						finish = true;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("requests")) {
				// Returns to parseIQ with the parser on the closing requests tag.
				finsh = true;
			}
		}
	}
	
	/**
	 * Reads requestproject elements up to the closing requestprojects tag. Each one becomes a
	 * TaskProjectInfo built from its attributes and is passed to setProjectInfo on the request.
	 * Leaves the parser on the closing requestprojects tag so parserRequestInfo can continue.
	 */
	private void tagProjects(XmlPullParser parser,RequestInfo requestInfo) throws Exception {
		boolean taskproject = false;
		while (!taskproject) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("requestproject")) {
				TaskProjectInfo taskprojectinfo = new TaskProjectInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name = parser.getAttributeName(i);
					String value = parser.getAttributeValue(i);
					
					if (name.equalsIgnoreCase("taskid")) {
						taskprojectinfo.setTaskid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("projectid")) {
						taskprojectinfo.setProjectid(value);
					} else if (name.equalsIgnoreCase("categoryid")) {
						taskprojectinfo.setCategoryid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("projecttitle")) {
						taskprojectinfo.setProjecttitle(value);
					} else if (name.equalsIgnoreCase("projectintro")) {
						taskprojectinfo.setProjectintro(value);
					} else if (name.equalsIgnoreCase("projectrank")) {
						// The projectrank attribute is stored through setProjectserialid.
						taskprojectinfo.setProjectserialid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("categoryname")) {
						taskprojectinfo.setCategoryname(value);
					} else if (name.equalsIgnoreCase("userid")) {
						taskprojectinfo.setUserid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("createuserid")) {
						taskprojectinfo.setCreateuserid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("workuserid")) {
						taskprojectinfo.setWorkuserid(Integer.parseInt(value));
					}
				}
				requestInfo.setProjectInfo(taskprojectinfo);
			} else if (eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("requestprojects")) {
				taskproject = true;
			}
		}
	}

	/**
	 * Expects the parser just past an opening tags tag and reads up to its closing tag, appending
	 * one TagInfo per tag element to the caller's list. Example: two tag children with tagid 3 and
	 * 7 add two entries in that order, and tagname fills the name field.
	 */
	public void parseTags(List<TagInfo> tagInfos, XmlPullParser parser) throws Exception {

		boolean finish = false;
		while (!finish) {
			int eventType = parser.next();
			String tag = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tag.equalsIgnoreCase("tag")) {
					TagInfo tagInfo = new TagInfo();
					int countA = parser.getAttributeCount();
					for (int i = 0; i < countA; i++) {
						String name = parser.getAttributeName(i);
						String value = parser.getAttributeValue(i);
						if(name.equalsIgnoreCase("tagid")){
							tagInfo.tagid=Integer.parseInt(value);
						}else if(name.equalsIgnoreCase("tagname")){
							tagInfo.name=value;
						}
					}
					
					tagInfos.add(tagInfo);
			} else if (eventType == XmlPullParser.END_TAG && tag.equalsIgnoreCase("tags")) {
				finish = true;
			}
		}
	}
}
