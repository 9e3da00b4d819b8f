/*
 * Parses learning-course listings into a LearnCoursePacket through three nested loops. A courses
 * element becomes a LearnCoursesInfo built from paging, permission and filter attributes. Each
 * course inside it becomes a LearnCourseInfo, and each attachment inside a course becomes a
 * LearnAttachmentInfo. Each inner loop runs until the end tag of its enclosing element, attaches
 * the finished object to its parent, and hands control back up through a labeled continue. The
 * outer loop ends at the query end tag or the end of the document.
 */
package com.cms.xmpp.provider;

import com.cms.xmpp.packet.LearnCoursePacket;
import com.cms.xmpp.packet.model.LearnAttachmentInfo;
import com.cms.xmpp.packet.model.LearnCourseInfo;
import com.cms.xmpp.packet.model.LearnCoursesInfo;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class LearnCourseIQProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		int eventType;
		String tagName, key, value;
		LearnCourseInfo courseInfo = null;
		LearnCoursesInfo coursesInfo = null;
		LearnAttachmentInfo att = null;
		LearnCoursePacket coursePacket = new LearnCoursePacket();
		boolean done = false;
		// In a do-while, continue out jumps to the !done test, which is still false, so parsing
		// resumes with the event after a courses end tag.
		out: do {
			eventType = parser.next();
			tagName = parser.getName();
			if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("courses")) {
				coursesInfo = new LearnCoursesInfo();
				int num = parser.getAttributeCount();
				// Attribute names match case-insensitively and unknown ones are ignored. Every
				// value except keyword and maxtime goes through Integer.parseInt and throws on
				// non-numeric text; keyword is stored through setKeywork.
				for (int i = 0; i < num; i++) {
					key = parser.getAttributeName(i);
					value = parser.getAttributeValue(i);
					if (key.equalsIgnoreCase("courseid"))
						coursesInfo.setCourseid(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("coursetype"))
						coursesInfo.setCoursetype(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("createuserid"))
						coursesInfo.setCreateuserid(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isadd"))
						coursesInfo.setIsadd(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isdel"))
						coursesInfo.setIsdel(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isedit"))
						coursesInfo.setIsedit(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("isread"))
						coursesInfo.setIsread(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("issign"))
						coursesInfo.setIssign(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("ispraise"))
						coursesInfo.setIspraise(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("itemcount"))
						coursesInfo.setItemcount(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("keyword"))
						coursesInfo.setKeywork(value);
					else if (key.equalsIgnoreCase("index"))
						coursesInfo.setIndex(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("size"))
						coursesInfo.setSize(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("readuserid"))
						coursesInfo.setReaduserid(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("signuserid"))
						coursesInfo.setSignuserid(Integer.parseInt(value));
					else if (key.equalsIgnoreCase("maxtime"))
						coursesInfo.setMaxtime(value);
				}
				// Within courses, only course start tags and the courses end tag are acted on;
				// other events are passed over.
				courseLoop: while (true) {
					eventType = parser.next();
					tagName = parser.getName();
					if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("course")) {
						courseInfo = new LearnCourseInfo();
						num = parser.getAttributeCount();
						// Times, names, attids and user lists such as praiseusers and signupusers
						// are kept as raw strings; counts, ids, type and state are parsed as
						// integers.
						for (int i = 0; i < num; i++) {
							key = parser.getAttributeName(i);
							value = parser.getAttributeValue(i);
							if (key.equalsIgnoreCase("attids"))
								courseInfo.setAttids(value);
							else if (key.equalsIgnoreCase("collectcount"))
								courseInfo.setCollectcount(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("commentcount"))
								courseInfo.setCommentcount(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("description"))
								courseInfo.setDescription(value);
							else if (key.equalsIgnoreCase("etime"))
								courseInfo.setEtime(value);
							else if (key.equalsIgnoreCase("courseid"))
								courseInfo.setCourseid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("lectuer"))
								courseInfo.setLectuer(value);
							else if (key.equalsIgnoreCase("coursename"))
								courseInfo.setCoursename(value);
							else if (key.equalsIgnoreCase("number"))
								courseInfo.setNumber(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("place"))
								courseInfo.setPlace(value);
							else if (key.equalsIgnoreCase("stime"))
								courseInfo.setStime(value);
							else if (key.equalsIgnoreCase("coursetype"))
								courseInfo.setCoursetype(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("createtime"))
								courseInfo.setCreatetime(value);
							else if (key.equalsIgnoreCase("userid"))
								courseInfo.setUserid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("isdel"))
								courseInfo.setIsdel(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("praisecount"))
								courseInfo.setPraisecount(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("praiseusers"))
								courseInfo.setPraiseusers(value);
							else if (key.equalsIgnoreCase("readcount"))
								courseInfo.setReadcount(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("signupusers"))
								courseInfo.setSignupusers(value);
							else if (key.equalsIgnoreCase("typeid"))
								courseInfo.setTypeid(Integer.parseInt(value));
							else if (key.equalsIgnoreCase("updatetime"))
								courseInfo.setUpdatetime(value);
							else if (key.equalsIgnoreCase("state"))
								courseInfo.setState(Integer.parseInt(value));
						}
						// Reads until this course's end tag, taking any attachment start tag on
						// the way; text and attachment end tags fall through. For example, <course
						// courseid="7"><attachment attid="3" size="2048"/></course> yields course
						// 7 with one attachment whose id is 3 and size 2048.
						while (true) {
							eventType = parser.next();
							tagName = parser.getName();
							if (eventType == XmlPullParser.START_TAG && tagName.equalsIgnoreCase("attachment")) {
								att = new LearnAttachmentInfo();
								num = parser.getAttributeCount();
								// The size and courseid names also occur on the courses and course
								// elements; here they set the attachment's own fields, since each
								// level has its own attribute loop.
								for (int i = 0; i < num; i++) {
									key = parser.getAttributeName(i);
									value = parser.getAttributeValue(i);
									if (key.equalsIgnoreCase("contenttype"))
										att.setContenttype(value);
									else if (key.equalsIgnoreCase("fileext"))
										att.setFileext(value);
									else if (key.equalsIgnoreCase("fileid"))
										att.setFileid(value);
									else if (key.equalsIgnoreCase("attid"))
										att.setAttid(Integer.parseInt(value));
									else if (key.equalsIgnoreCase("attname"))
										att.setAttname(value);
									else if (key.equalsIgnoreCase("origin"))
										att.setOrigin(Integer.parseInt(value));
									else if (key.equalsIgnoreCase("size"))
										att.setSize(Integer.parseInt(value));
									else if (key.equalsIgnoreCase("courseid"))
										att.setCourseid(Integer.parseInt(value));
								}
								// The attachment is added as soon as its start tag is read, since
								// only its attributes are used.
								courseInfo.addAttachment(att);
							} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("course")) {
								// The course joins its group only after all its attachments are
								// read; continue courseLoop then goes back to scanning for the
								// next course.
								coursesInfo.addCourse(courseInfo);
								continue courseLoop;
							}
						}
					} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("courses")) {
						// The group reaches the packet at its end tag, and continue out goes back
						// to looking for further courses elements or the query end tag.
						coursePacket.addItem(coursesInfo);
						continue out;
					}
				}
			} else if (eventType == XmlPullParser.END_TAG && tagName.equalsIgnoreCase("query")) {
				done = true;
			} else if (eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
		} while (!done);

		return coursePacket;
	}

}
