/*
 * Turns an XMPP IQ whose child is a query element into an ExchangeMeetingPacket by walking one
 * pull parser forward a single time. parseIQ reads the query's pulltype. For each exchangemeetings
 * element it builds an ExchangeMeetingsInfo from the attributes and hands the same parser to
 * parserRequestInfo, which builds one ExchangeMeetingInfo per exchangemeeting element, with its
 * users, departments, tags and lives, using parseTags and parseLives. Every helper shares the
 * parser cursor: it consumes events up to its own closing tag and returns with the parser on that
 * end tag, so the caller's next call to next() resumes just after it. Attribute names match
 * case-insensitively and unknown attributes or elements are skipped, but a non-numeric or empty
 * value for a numeric attribute makes parseInt or parseLong throw, which aborts the whole parse.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.ExchangeMeetingPacket;
import com.cms.xmpp.packet.model.ExchangeMeetingInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingUserInfo;
import com.cms.xmpp.packet.model.ExchangeMeetingsInfo;
import com.cms.xmpp.packet.model.ExchangemeetingdepartInfo;
import com.cms.xmpp.packet.model.LiveInfo;
import com.cms.xmpp.packet.model.TagInfo;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * The class has no fields, so each call to parseIQ works only on its own new packet and its local
 * variables.
 */
public class ExchangeMeetingIQProvider implements IQProvider {

	/**
	 * Expects the parser on the query start tag; from anywhere else the pulltype step is skipped,
	 * but the loop still scans forward. For example, given <query pulltype="p"><exchangemeetings
	 * page="2"><exchangemeeting exchangemeetingid="5"/></exchangemeetings></query>, pulltype
	 * becomes p. One ExchangeMeetingsInfo with page 2 holding one meeting with id 5 is added, and
	 * the loop stops at </query>.
	 */
	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		ExchangeMeetingPacket packet = new ExchangeMeetingPacket();
		// Reads the current event without advancing, so the query element's own attributes are
		// still available below.
		int eventType = parser.getEventType();
		String tagName = parser.getName();
		if (eventType == XmlPullParser.START_TAG
				&& tagName.equalsIgnoreCase("query")) {
			int count = parser.getAttributeCount();
			for (int i = 0; i < count; i++) {
				String nameString, valueString;
				nameString = parser.getAttributeName(i);
				valueString = parser.getAttributeValue(i);
				// Only pulltype is taken from the query element, and it goes on the packet itself,
				// apart from any pulltype given on an exchangemeetings element.
				if (nameString.equalsIgnoreCase("pulltype")) {
					packet.setPulltype(valueString);
				}
			}
		}
		// Each pass advances one event, and text, whitespace and any element other than
		// exchangemeetings fall through. The exit test groups as (END_TAG and query) or
		// END_DOCUMENT, so the loop also stops when the input ends without closing query.
		while (true) {
			eventType = parser.next();
			// getName returns null for text events, which is why every name test below comes after
			// an event-type check that short-circuits first.
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("exchangemeetings")) {

				// Each exchangemeetings element gives one ExchangeMeetingsInfo, so several such
				// elements add several items to the packet, in document order.
				ExchangeMeetingsInfo requests = new ExchangeMeetingsInfo();

				int count = parser.getAttributeCount();

				for (int i = 0; i < count; i++) {
					String name, value;
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);

					// exchangemeetingid is the only attribute here read as a long; every other
					// numeric one goes through parseInt, so a value past 2147483647 in those
					// throws NumberFormatException.
					if (name.equalsIgnoreCase("exchangemeetingid")) {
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
					}else if (name.equalsIgnoreCase("state")) {
						requests.setState(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("type")) {
						requests.setType(Integer.parseInt(value));
					}else if (name.equalsIgnoreCase("iscancel")) {
						requests.setIscancel(Integer.parseInt(value));
					}

				}

				// Attributes must be read before this call, because once parserRequestInfo
				// advances, the parser no longer sits on this start tag. It returns on
				// </exchangemeetings>, and only then is the filled info added to the packet.
				parserRequestInfo(requests, parser);
				packet.addItem(requests);
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("query")
					|| eventType == XmlPullParser.END_DOCUMENT)
				break;

		}

		// Reached on </query> or at end of document; input with no exchangemeetings element yields
		// a packet with at most pulltype set.
		return packet;
	}

	/**
	 * Consumes events from just after an exchangemeetings start tag up to its end tag, appending
	 * each finished meeting to requests. Start tags at this level other than exchangemeeting are
	 * skipped, and the method returns with the parser on </exchangemeetings>.
	 */
	private void parserRequestInfo(ExchangeMeetingsInfo requests,
			XmlPullParser parser) throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName
							.equalsIgnoreCase("exchangemeeting")) {
				ExchangeMeetingInfo request = new ExchangeMeetingInfo();
				int count = parser.getAttributeCount();
				for (int i = 0; i < count; i++) {
					String name, value;
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					// The meeting id is read as a long, while the exchangemeetingid on users and
					// departments below is read as an int.
					if (name.equalsIgnoreCase("exchangemeetingid")) {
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
						// Some values go through setters and others are written straight to fields
						// of ExchangeMeetingInfo; either way the parsed value is just stored.
						request.isdirect = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("statename")) {
						request.setStatename(value);
					} else if (name.equalsIgnoreCase("createdate")) {
						request.setCreatedate(value);
					}

					else if (name.equalsIgnoreCase("contents")) {
						// A contents or summarize attribute is only a first value: a contents or
						// summarize child element read later in the inner loop overwrites it.
						request.setContent(value);
					} else if (name.equalsIgnoreCase("summarize")) {
						request.setSummarize(value);
					} else if (name.equalsIgnoreCase("ishavetag")) {
						request.ishavetag = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("launchenterpriseid")) {
						request.launchenterpriseid = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("partakeenterpriseid")) {
						request.partakeenterpriseid = Integer.parseInt(value);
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
					} else if (name.equalsIgnoreCase("joinleaderuserids")) {
						request.joinleaderuserids = value;
					} else if (name.equalsIgnoreCase("joinuserdepartids")) {
						request.joinuserdepartids = value;
					}else if (name.equalsIgnoreCase("starttime")) {
						request.starttime = value;
					}else if (name.equalsIgnoreCase("endtime")) {
						request.endtime = value;
					}
					else if (name.equalsIgnoreCase("gratuitynums")) {
						request.gratuitynums = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("grabnumber")) {
						request.grabnumber = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("grabmoney")) {
						request.grabmoney = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("needconfirm")) {
						request.needconfirm = Integer.parseInt(value);
					}
					else if (name.equalsIgnoreCase("allowspeakoutoftime")) {
						request.allowspeakoutoftime = Integer.parseInt(value);
					}
				}
				// Labelled so that the closing-tag branch leaves only this inner loop and returns
				// to the outer one to look for the next exchangemeeting. Until then, child
				// elements are matched by name at any depth inside the meeting.
				loop: while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG
							&& tagName.equalsIgnoreCase("contents")) {
						// nextText returns the element's text and leaves the parser on
						// </contents>, so the next pass starts after it; an element holding nested
						// markup makes nextText throw instead.
						request.setContent(parser.nextText());
					}else if (eventType == XmlPullParser.START_TAG
							&& tagName.equalsIgnoreCase("summarize")) {
						request.setSummarize(parser.nextText());
					}else if (eventType == XmlPullParser.START_TAG
							&& tagName.equalsIgnoreCase("tags")) {
						// A new list is made for each tags element, so a second tags element in
						// one meeting replaces the first instead of adding to it; parseTags
						// returns with the parser on </tags>.
						List<TagInfo> tags = new ArrayList<TagInfo>();
						parseTags(tags, parser);
						request.tagInfos = tags;

					}else if (eventType == XmlPullParser.START_TAG
							&& tagName.equalsIgnoreCase("lives")) {
						List<LiveInfo> tags = new ArrayList<LiveInfo>();
						parseLives(tags, parser);
						request.liveInfos = tags;
					}
					else if (eventType == XmlPullParser.START_TAG
							&& tagName
									.equalsIgnoreCase("exchangemeetinguser")) {
						// Users carry only attributes here. Among them, state is stored through
						// setUserState and isconfirm through setNeedconfirm, and the
						// exchangemeetingid is read as an int.
						ExchangeMeetingUserInfo requestUser = new ExchangeMeetingUserInfo();
						// Reuses count from the meeting's attribute loop, whose value is no longer
						// needed once children are being read.
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {

							String name, value;

							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);

							if (name.equalsIgnoreCase("exchangemeetingid")) {
								requestUser.setSubjectid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("isread")) {
								requestUser.setIsRead(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userid")) {
								requestUser.setUserId(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("sort")) {
								requestUser.setSort(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("userroleid")) {
								requestUser
										.setUserroleid(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("looktime")) {
								requestUser.setLooktime(value);
							} else if (name.equalsIgnoreCase("client")) {
								requestUser.setClient(Integer.parseInt(value));
							} else if (name.equalsIgnoreCase("state")) {
								requestUser.setUserState(Integer
										.parseInt(value));
							} else if (name.equalsIgnoreCase("username")) {
								requestUser.setUsername(value);
							}else if (name.equalsIgnoreCase("sex")) {
								requestUser.setSex(Integer.parseInt(value));
							}
							else if (name.equalsIgnoreCase("avatar")) {
								requestUser.setAvatar(value);
							}else if (name.equalsIgnoreCase("isconfirm")) {
								requestUser.setNeedconfirm(Integer.parseInt(value));
							}
						}
						request.addRequestUser(requestUser);
					}else if (eventType == XmlPullParser.START_TAG
							&& tagName
									.equalsIgnoreCase("exchangemeetingdepart")) {
						// Department entries are built the same way but written to fields
						// directly; departid and exchangemeetingid are read as ints.
						ExchangemeetingdepartInfo requestUser = new ExchangemeetingdepartInfo();
						count = parser.getAttributeCount();
						for (int i = 0; i < count; i++) {

							String name, value;

							name = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);

							if (name.equalsIgnoreCase("departid")) {
								requestUser.departid =Integer.parseInt(value);
							} else if (name.equalsIgnoreCase("departname")) {
								requestUser.departname = value;
							} else if (name.equalsIgnoreCase("exchangemeetingid")) {
								requestUser.exchangemeetingid =Integer.parseInt(value);
							} 
						}
						// Appended straight to the meeting's departInfos list, while users go
						// through addRequestUser.
						request.departInfos.add(requestUser);
					}
					else if (eventType == XmlPullParser.END_TAG
							&& tagName
									.equalsIgnoreCase("exchangemeeting")) {
						// The meeting is added only here, after all its children are folded in, so
						// requests gets each meeting once and only in finished form.
						requests.addRequest(request);
						break loop;
					}
				}

			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("exchangemeetings"))
				return;
		}
	}

	/**
	 * Called with the parser on a tags start tag; adds one TagInfo per tag element to the caller's
	 * list and returns with the parser on </tags>. A tag lacking tagid or tagname keeps whatever
	 * value TagInfo starts with, and a non-numeric tagid throws.
	 */
	public void parseTags(List<TagInfo> tags, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("tag")) {
				TagInfo tag = new TagInfo();

				int count = parser.getAttributeCount();

				for (int i = 0; i < count; i++) {
					String name, value;
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("tagid")) {
						tag.tagid = Integer.parseInt(value);
					} else if (name.equalsIgnoreCase("tagname")) {
						tag.name = value;
					}
				}
				// Added as soon as its start tag is read, so the tag's end tag and any text inside
				// are passed over by later passes.
				tags.add(tag);
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("tags")) {
				// Returning on the end tag, not past it, lets the caller's next call to next()
				// continue with the meeting's remaining children.
				return;
			}
		}
	}
	
	/**
	 * Works like parseTags for lives and live elements; the list parameter named tags holds
	 * LiveInfo items. type, num, anchoruserid, verify and isdemand are read as ints, and the other
	 * attributes, startdate and starttime included, are kept as raw strings. Returns with the
	 * parser on </lives>.
	 */
	public void parseLives(List<LiveInfo> tags, XmlPullParser parser)
			throws Exception {
		while (true) {
			int eventType = parser.next();
			String tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG
					&& tagName.equalsIgnoreCase("live")) {
				LiveInfo tag = new LiveInfo();

				int count = parser.getAttributeCount();

				for (int i = 0; i < count; i++) {
					String name, value;
					name = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (name.equalsIgnoreCase("webinarid")) {
						tag.webinarid =value;
					} else if (name.equalsIgnoreCase("title")) {
						tag.title = value;
					} else if (name.equalsIgnoreCase("startdate")) {
						tag.startdate = value;
					}else if (name.equalsIgnoreCase("starttime")) {
						tag.starttime = value;
					}else if (name.equalsIgnoreCase("type")) {
						tag.type = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("num")) {
						tag.num = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("anchoruserid")) {
						tag.anchoruserid = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("imgurl")) {
						tag.imgurl = value;
					}else if (name.equalsIgnoreCase("verify")) {
						tag.verify = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("isdemand")) {
						tag.isdemand = Integer.parseInt(value);
					}else if (name.equalsIgnoreCase("anchorusername")) {
						tag.anchorusername = value;
					}
					
					
				}
				// Each live element adds exactly one entry, even one with no attributes, so the
				// list length equals the number of live elements seen.
				tags.add(tag);
			} else if (eventType == XmlPullParser.END_TAG
					&& tagName.equalsIgnoreCase("lives")) {
				return;
			}
		}
	}
}
