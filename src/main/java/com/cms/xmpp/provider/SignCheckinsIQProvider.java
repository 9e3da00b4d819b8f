/*
 * Turns a check-in IQ reply into a SignCheckInPacket by walking the XML pull stream once, depth
 * first. parseIQ builds one SignCheckinInfos per checkins element and hands the same parser to
 * parseSignCheckinfo. That method builds a SignCheckinInfo per checkin and passes it to
 * parseMarks, which builds a SignMarkerInfo per marker and, when a remindusers list follows, calls
 * parseSignRemindUserInfos. Each helper returns only after consuming the end tag of its own list
 * (checkins, markers, remindusers), so its caller resumes right after that list. Numeric
 * attributes are parsed, so a malformed number throws out of parseIQ.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.SignCheckInPacket;
import com.cms.xmpp.packet.model.SignCheckinInfo;
import com.cms.xmpp.packet.model.SignCheckinInfos;
import com.cms.xmpp.packet.model.SignMarkerInfo;
import com.cms.xmpp.packet.model.SignRemindUser;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Keeps no fields, so each parse works only on the parser passed in.
 */
public class SignCheckinsIQProvider implements IQProvider {

	public SignCheckinsIQProvider() {

	}

	/**
	 * Reads events until the closing query tag or the end of the document, and returns the filled
	 * packet whenever it returns normally, because both branches that end the loop also set iq;
	 * several checkins elements yield several items, and none leaves the packet with no items
	 * added.
	 */
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		IQ iq = null;
		SignCheckInPacket ia = new SignCheckInPacket();// 这个名称空间的IQ标签
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			// The event type is tested before the name because getName gives null for text events;
			// keeping this order means equalsIgnoreCase is only called on a real tag name.
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("checkins")) {
				// 获得该List的属性
				SignCheckinInfos si = new SignCheckinInfos();
				// Names match case-insensitively, so lng and LNG set the same field; unknown
				// attributes are ignored and their fields keep whatever the model starts with.
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					if (attrbuName.equalsIgnoreCase("lng")) {
						// lng and lat go through Double.parseDouble, and an empty or non-numeric
						// value throws NumberFormatException.
						si.setLng(Double.parseDouble(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("lat")) {
						si.setLat(Double.parseDouble(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("description")) {
						si.setDescription(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("address")) {
						si.setAddress(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("attids")) {
						si.setAttids(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("state")) {
						// state, userid, client and checkinssetmarkerId use Integer.parseInt, so a
						// bad value aborts the whole parse rather than just this field.
						si.setState(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("userid")) {
						si.setUserid(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("starttime")) {
						si.setStarttime(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("endtime")) {
						si.setEndtime(attrbuValue);
					}
					else if (attrbuName.equalsIgnoreCase("client")) {
						si.setClient(Integer.parseInt(attrbuValue));
					}
					else if (attrbuName.equalsIgnoreCase("checkindate")) {
						si.setCheckindate(attrbuValue);
					}
					else if (attrbuName.equalsIgnoreCase("checkinssetmarkerId")) {
						si.setCheckinssetmarkerId(Integer.parseInt(attrbuValue));
					} 
					else if (attrbuName.equalsIgnoreCase("reminduserids")) {
						// Stored as the raw attribute string, without splitting.
						si.reminduserids=attrbuValue;
					}
				}
				// Child checkins are read before the info is added, so the item is complete when
				// it reaches the packet; this call also consumes the closing checkins tag.
				parseSignCheckinfo(parser, si);
				ia.addItem(si);

			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("query")) {
				done = true;
				iq = ia;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				iq = ia;
				done = true;
			}
		}
		return iq;
	}

	/**
	 * Collects every checkin under the current checkins element and stops only at the checkins end
	 * tag, so each checkin is expected to carry a markers list that parseMarks can finish on.
	 */
	private void parseSignCheckinfo(XmlPullParser parser, SignCheckinInfos fs)throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("checkin")) {
				// 获得该List的属性
				SignCheckinInfo si = new SignCheckinInfo();
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					// Eight attributes are recognized; all but checkinssetusersdata are parsed as
					// integers.
					if (attrbuName.equalsIgnoreCase("checkinssetusersid")) {
						si.setCheckinssetusersid(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("checkinssetusersdata")) {
						si.setCheckinssetusersdata(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("checkinssetid")) {
						si.setCheckinssetid(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("circletype")) {
						si.setCircletype(Integer.parseInt(attrbuValue));
					} 
					else if (attrbuName.equalsIgnoreCase("circledays")) {
						si.setCircledays(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("request")) {
						si.setRequest(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("message")) {
						si.setMessage(Integer.parseInt(attrbuValue));
					}
					else if (attrbuName.equalsIgnoreCase("isholiday")) {
						si.setIsholiday(Integer.parseInt(attrbuValue));
					} 
				}
				// parseMarks reads up to and including the markers end tag, after which this loop
				// looks for the next checkin or the closing checkins tag.
				parseMarks(parser, si);
				fs.addSignCheckins(si);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("checkins")) {
				done = true;
			}
		}
	}

	/**
	 * Fills one SignCheckinInfo with its markers, stopping at and consuming the markers end tag.
	 */
	private void parseMarks(XmlPullParser parser, SignCheckinInfo fs)
			throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("marker")) {
				// 获得该List的属性
				int takeCount = parser.getAttributeCount();
				SignMarkerInfo fd = new SignMarkerInfo();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					// The tests are split into several if chains, but each name appears in only
					// one test, so an attribute still sets at most one field; for example lat
					// fails the tests of the first three chains and is set in the fourth.
					if (attrbuName.equalsIgnoreCase("markerstate")) {
						fd.setMarkerstate(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("markerid")) {
						fd.setMarkerid(Integer.parseInt(attrbuValue));
					} 

					if (attrbuName.equalsIgnoreCase("days")) {
						fd.setDays(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("markername")) {
						fd.setMarkername(attrbuValue);
					} 
					if (attrbuName.equalsIgnoreCase("location")) {
						fd.setLocation(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("lng")) {
						fd.setLng(Double.parseDouble(attrbuValue));
					} 
					if (attrbuName.equalsIgnoreCase("lat")) {
						fd.setLat(Double.parseDouble(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("bandrange")) {
						fd.setBandrange(Integer.parseInt(attrbuValue));
					}
					if (attrbuName.equalsIgnoreCase("description")) {
						fd.setDescription(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("checkintime")) {
						fd.setCheckintime(Integer.parseInt(attrbuValue));
					}
					if (attrbuName.equalsIgnoreCase("checkbeforetime")) {
						fd.setCheckbeforetime(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("checkendtime")) {
						fd.setCheckendtime(Integer.parseInt(attrbuValue));
					}
					if (attrbuName.equalsIgnoreCase("ticketvalue")) {
						fd.setTicketvalue(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("checkinsid")) {
						fd.setCheckinsid(Integer.parseInt(attrbuValue));
					}
					if (attrbuName.equalsIgnoreCase("checkinsuserid")) {
						fd.setCheckinsuserid(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("checkinscheckintime")) {
						fd.setCheckinscheckintime(Integer.parseInt(attrbuValue));
					}
					if (attrbuName.equalsIgnoreCase("checkinsdays")) {
						fd.setCheckinsdays(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("checkinsaddress")) {
						fd.setCheckinsaddress(attrbuValue);
					}
					if (attrbuName.equalsIgnoreCase("checkinslng")) {
						fd.setCheckinslng(Double.parseDouble(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("checkinslat")) {
						fd.setCheckinslat(Double.parseDouble(attrbuValue));
					}
					if (attrbuName.equalsIgnoreCase("checkinsattachmentids")) {
						fd.setCheckinsattachmentids(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("checkinsdescription")) {
						fd.setCheckinsdescription(attrbuValue);
					}
					
					else if (attrbuName.equalsIgnoreCase("current")) {
						fd.setCurrent(Integer.parseInt(attrbuValue));
					} 
					else if (attrbuName.equalsIgnoreCase("checkinssetmarkerId")) {
						fd.setCheckinssetmarkerId(Integer.parseInt(attrbuValue));
					} 
					else if (attrbuName.equalsIgnoreCase("IsMatchingHoliday")) {
						fd.setIsMatchingHoliday(Integer.parseInt(attrbuValue));
					} else if (attrbuName.equalsIgnoreCase("createtime")) {
						fd.setCreatetime(attrbuValue);
					}	
					else if (attrbuName.equalsIgnoreCase("isuploadphoto")) {
						fd.isuploadphoto=Integer.parseInt(attrbuValue);
					}	
				}	
				//解析签到人员列表
				eventType = parser.next();
				tag = parser.getName();
				if((eventType == XmlPullParser.START_TAG)&& tag.equalsIgnoreCase("remindusers"))
				{
					parseSignRemindUserInfos(parser,fd);
				}
				// The marker is added after its remind users, so its list is complete when stored.
				fs.addSignsMarkerInfos(fd);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("markers")) {
				done = true;
			}
		}
	}
	
	
	/**
	 * Appends one SignRemindUser to the marker's signRemindUsers for each reminduser element,
	 * ending at and consuming the remindusers end tag.
	 */
	private void parseSignRemindUserInfos(XmlPullParser parser, SignMarkerInfo fd)throws Exception {
		boolean done = false;
		while (!done) {
			int eventType = parser.next();
			String tag = parser.getName();
			if ((eventType == XmlPullParser.START_TAG)
					&& tag.equalsIgnoreCase("reminduser")) {
				// 获得该List的属性
				SignRemindUser si = new SignRemindUser();
				int takeCount = parser.getAttributeCount();
				for (int j = 0; j < takeCount; j++) {
					String attrbuName = parser.getAttributeName(j);
					String attrbuValue = parser.getAttributeValue(j);
					// userid and sex are parsed as integers while realname and avatar are stored
					// as given; the two chains test different names, so each attribute sets one
					// field at most.
					if (attrbuName.equalsIgnoreCase("userid")) {
						si.userid=Integer.parseInt(attrbuValue);
					} else if (attrbuName.equalsIgnoreCase("realname")) {
						si.realname=attrbuValue;
					} 
					if (attrbuName.equalsIgnoreCase("avatar")) {
						si.avatar=attrbuValue;
					} else if (attrbuName.equalsIgnoreCase("sex")) {
						si.sex=Integer.parseInt(attrbuValue);
					} 
				}	
				// Each user is added as soon as its start tag's attributes are read; any content
				// inside a reminduser is passed over by the loop.
				fd.signRemindUsers.add(si);
			} else if ((eventType == XmlPullParser.END_TAG)
					&& tag.equalsIgnoreCase("remindusers")) {
				done = true;
			}
		}
	}
}
