/*
 * Converts a Smack IQ payload whose root is a query element into a SubjectPacket, walking the XML
 * with a single pull parser that every helper advances in turn. parseIQ reads the query's
 * pulltype, then hands each subjects element to parserRequestInfo, which builds SubjectInfo
 * objects and passes nested tags and lives lists to parseTags and parseLives. Each helper consumes
 * events up to its own closing tag and returns with the parser there, so the caller's loop resumes
 * right after that element. Attributes are matched by name ignoring case, unknown ones are
 * skipped, and numeric ones go through Integer.parseInt or Long.parseLong.
 */
package com.cms.xmpp.provider;

import com.cms.activity.community_versign.SubjectListActivity;
import com.cms.xmpp.packet.SubjectPacket;
import com.cms.xmpp.packet.model.LiveInfo;
import com.cms.xmpp.packet.model.SubjectInfo;
import com.cms.xmpp.packet.model.SubjectUserInfo;
import com.cms.xmpp.packet.model.SubjectsInfo;
import com.cms.xmpp.packet.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no fields, so one instance can parse any number of packets; all state lives in the parser
 * and in the objects built during each call.
 */
public class SubjectIQProvider implements IQProvider {

	public SubjectIQProvider() {
		super();
	}

	/**
	 * Expects the parser on the start of the query element and returns once it reaches the
	 * matching end tag or the end of the document. For <query pulltype="p"><subjects subjectid="5"
	 * page="1">…</subjects></query> the result has pulltype "p" and one SubjectsInfo with id 5 and
	 * page 1, filled with the subject entries found inside it.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// The packet is tagged with the static ModID read from SubjectListActivity at the moment
		// of parsing.
		SubjectPacket packet = new SubjectPacket(SubjectListActivity.ModID);
		int eventType = parser.getEventType();
		String nameString, valueString, tagName=parser.getName(), name, value;
		// The pulltype attribute is read only when the parser already sits on a query start tag;
		// otherwise pulltype is not set here and parsing goes straight on to the loop below.
		if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("query")) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				nameString = parser.getAttributeName(i);
				valueString = parser.getAttributeValue(i);
				if (nameString.equalsIgnoreCase("pulltype")) {
					packet.setPulltype(valueString);
				}
			}
		}
		// Events other than a subjects start tag, the query end tag or the document end are passed
		// over, so text and unrelated elements between subjects blocks are ignored.
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			// The event type is tested before the name because getName returns null for text
			// events; the short-circuit keeps equalsIgnoreCase from being called on null.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("subjects")) {
				SubjectsInfo requests = new SubjectsInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					// Numeric attributes throw NumberFormatException on a non-numeric value, and
					// that exception leaves parseIQ without a packet being returned.
					if (name.equalsIgnoreCase("subjectid")) {
						requests.setId(Long.parseLong(value));
					} else if (name.equalsIgnoreCase("isadd")) {
						requests.setIsAdd(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isedit")) {
						requests.setIsEdit(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isread")) {
						requests.setIsRead(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("keyword")) {
						requests.setKeyWord(value);
					} else if (name.equalsIgnoreCase("mintime")) {
						requests.setMinTime(value);
					} else if (name.equalsIgnoreCase("maxtime")) {
						requests.setMaxTime(value);
					} else if (name.equalsIgnoreCase("userid")) {
						requests.setUserId(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isserach")) {
						requests.setIsSearch(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("isdetail")) {
						requests.setIsdetail(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("tagid")) {
						requests.setTagid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("client")) {
						requests.setClient(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("pulltype")) {
						requests.setPulltype(value);
					} else if (name.equalsIgnoreCase("page")) {
						requests.setPage(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("size")) {
						requests.setSize(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("userrole")) {
						requests.setUserrole(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("state")) {
						requests.setState(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("type")) {
						requests.setType(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("iscancel")) {
						requests.setIscancel(Integer.parseInt(value));
					}
				}
				// Consumes everything through the closing subjects tag, so the SubjectsInfo is
				// added to the packet only after all its subject children are attached, and the
				// next parser.next call here starts after that element.
				parserRequestInfo(requests, parser);
				packet.addItem(requests);
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("query")) {
				// 跳出循环
				break;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return packet;
	}

	/**
	 * Reads the children of one subjects element and leaves the parser on its end tag. Each
	 * subject element becomes a SubjectInfo that is appended to requests only when its closing tag
	 * is reached, so a subject cut short is never added.
	 */
	private void parserRequestInfo(SubjectsInfo requests, XmlPullParser parser) throws Exception {
		int eventType, count;
		String name, value, tagName;
		while (true) {
			eventType = parser.next();
			tagName = parser.getName();
			// Only subject start tags and the subjects end tag matter at this level; anything
			// else, including text, is skipped.
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("subject")) {
				SubjectInfo request = new SubjectInfo();
				count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("subjectid")) {
						request.setId(Long.parseLong(value));
					} else if (name.equalsIgnoreCase("rootid")) {
						request.setRootid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("title")) {
						request.setTitle(value);
					} else if (name.equalsIgnoreCase("attachmentids")) {
						request.setAttachmentIds(value);
					} else if (name.equalsIgnoreCase("state")) {
						request.setState(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("type")) {
						request.setType(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("client")) {
						request.setClient(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("finishdate")) {
						request.setFinishDate(value);
					} else if (name.equalsIgnoreCase("updatetime")) {
						request.setUpdatetime(value);
					} else if (name.equalsIgnoreCase("summarizeattids")) {
						request.setSummarizeattids(value);
					} else if (name.equalsIgnoreCase("formatidstr")) {
						request.setFormatidstr(value);
					} else if (name.equalsIgnoreCase("compereuserid")) {
						request.setCompereuserid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("joinuserid")) {
						request.setJoinuserid(value);
					} else if (name.equalsIgnoreCase("createusername")) {
						request.setCreateusername(value);
					} else if (name.equalsIgnoreCase("createuserid")) {
						request.setCreateuserid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("UserRoleId")) {
						request.setUserRoleId(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("UserState")) {
						request.setUserState(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("launchdepartid")) {
						request.setLaunchdepartid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("partakedepartid")) {
						request.setPartakedepartid(Integer.parseInt(value));
					} else if (name.equalsIgnoreCase("partakedepartname")) {
						request.setPartakedepartname(value);
					} else if (name.equalsIgnoreCase("launchdepartname")) {
						request.setLaunchdepartname(value);
					} else if (name.equalsIgnoreCase("isdirect")) {
						request.isdirect = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("statename")) {
						request.setStatename(value);
					} else if (name.equalsIgnoreCase("createdate")) {
						request.setCreatedate(value);
					} else if (name.equalsIgnoreCase("contents")) {
						// A contents attribute sets the content here, but a contents child element
						// read in the loop below comes later and replaces it; the same holds for
						// summarize.
						request.setContent(value);
					} else if (name.equalsIgnoreCase("summarize")) {
						request.setSummarize(value);
					} else if (name.equalsIgnoreCase("ishavetag")) {
						request.ishavetag = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("launchenterpriseid")) {
						request.launchenterpriseid = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("partakeenterpriseid")) {
						request.partakeenterpriseid = Integer
								.parseInt(value);
					} else if (name.equalsIgnoreCase("badge")) {
						request.badge = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("isopenredpacket")) {
						request.isopenredpacket = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("redpacketmoney")) {
						request.redpacketmoney = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("redpacketpercent")) {
						request.redpacketpercent = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("grabstartday")) {
						request.grabstartday = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("grabstaretime")) {
						request.grabstaretime = value;
					} else if (name.equalsIgnoreCase("redpacketid")) {
						request.redpacketid = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("gratuitytotalmoney")) {
						request.gratuitytotalmoney = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("gratuitytotalnumber")) {
						request.gratuitytotalnumber = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("redpoolpercent")) {
						request.redpoolpercent = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("comapnypercent")) {
						request.comapnypercent = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("replypercent")) {
						request.replypercent = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("authorpercent")) {
						request.authorpercent = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("gratuitymoney")) {
						request.gratuitymoney = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("isextend")) {
						request.isextend = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("expiryday")) {
						request.expiryday = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("isspeak")) {
						request.isspeak = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("smalltitle")) {
						request.smalltitle = value;
					} else if (name.equalsIgnoreCase("isspeaker")) {
						request.isspeaker = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("speakstate")) {
						request.speakstate = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("isnew")) {
						request.isnew = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("ishavelive")) {
						request.ishavelive = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("gratuitynums")) {
						request.gratuitynums = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("grabnumber")) {
						request.grabnumber = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("grabmoney")) {
						request.grabmoney = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("readusersnum")) {
						request.readusersnum = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("unreadusersnum")) {
						request.unreadusersnum = Integer.parseInt(value);
					}
				}
				// Walks the subject's children until the closing subject tag; the subjectuser end
				// tag and other end tags are passed over because only the subject end tag ends
				// this loop.
				while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					// nextText returns the element's text and leaves the parser on its end tag, so
					// the next iteration continues after the element.
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("contents")) {
						request.setContent(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("summarize")) {
						request.setSummarize(parser.nextText());
					} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tags")) {
						ArrayList<TagInfo> tags = new ArrayList<TagInfo>();
						parseTags(tags, parser);
						request.tagInfos = tags;
					} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("lives")) {
						ArrayList<LiveInfo> tags = new ArrayList<LiveInfo>();
						parseLives(tags, parser);
						request.liveInfos = tags;
					} else if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("subjectuser")) {
						SubjectUserInfo requestUser = new SubjectUserInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {
							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if (name.equalsIgnoreCase("subjectid")) {
								requestUser.setSubjectid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isread")) {
								requestUser.setIsRead(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userid")) {
								requestUser.setUserId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("sort")) {
								requestUser.setSort(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userroleid")) {
								requestUser.setUserroleid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("looktime")) {
								requestUser.setLooktime(value);
							} else if (name.equalsIgnoreCase("client")) {
								requestUser.setClient(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("state")) {
								requestUser.setUserState(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("username")) {
								requestUser.setUsername(value);
							} else if (name.equalsIgnoreCase("sex")) {
								requestUser.setSex(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("avatar")) {
								requestUser.setAvatar(value);
							}
						}
						request.addRequestUser(requestUser);
					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("subject")) {
						// Adding at the end tag rather than the start ensures the subject already
						// holds its content, tags, lives and users when it joins the list.
						requests.addRequest(request);
						break;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("subjects")) {
				// 跳出循环
				break;
			}
		}
	}

	// 解析标签列表
	public void parseTags(List<TagInfo> tags, XmlPullParser parser) throws Exception {
		// Fills the caller's list with one TagInfo per tag element and stops on the closing tags
		// tag, leaving the parser there for parserRequestInfo's loop. For <tags><tag tagid="3"
		// tagname="news"/></tags> the list gains one entry with tagid 3 and name "news".
		String name, value, tagName;
		while (true) {
			int eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("tag")) {
				TagInfo tag = new TagInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("tagid")) {
						tag.tagid = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("tagname")) {
						tag.name = value;
					}
				}
				// A tag element with neither known attribute is still added, with its fields left
				// at their defaults.
				tags.add(tag);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("tags")) {
				break;
			}
		}
	}

	// 解析直播列表
	public void parseLives(List<LiveInfo> tags, XmlPullParser parser) throws Exception {
		// Follows the same pattern as parseTags for live elements: each one becomes a LiveInfo
		// appended to the list passed as tags, and the loop ends on the closing lives tag, leaving
		// the parser there.
		String name, value, tagName;
		while (true) {
			int eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("live")) {
				LiveInfo tag = new LiveInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("webinarid")) {
						tag.webinarid = value;
					} else if (name.equalsIgnoreCase("title")) {
						tag.title = value;
					} else if (name.equalsIgnoreCase("startdate")) {
						tag.startdate = value;
					} else if (name.equalsIgnoreCase("starttime")) {
						tag.starttime = value;
					} else if (name.equalsIgnoreCase("type")) {
						// type, num, anchoruserid, verify and isdemand are parsed as integers,
						// while the dates, times and image URL are kept as raw strings with no
						// format check.
						tag.type = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("num")) {
						tag.num = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("anchoruserid")) {
						tag.anchoruserid = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("imgurl")) {
						tag.imgurl = value;
					} else if (name.equalsIgnoreCase("verify")) {
						tag.verify = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("isdemand")) {
						tag.isdemand = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("anchorusername")) {
						tag.anchorusername = value;
					}
				}
				tags.add(tag);
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("lives")) {
				break;
			}
		}
	}

}
