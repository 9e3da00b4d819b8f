/*
 * Holds the paging, filter, permission-flag and timestamp attributes of a courses element, plus a
 * list of LearnCourseInfo children, and turns them into XML through toXML. Callers fill the fields
 * with setters and addCourse, then call toXML. toXML appends each set attribute with the inherited
 * GenerateSimpleXmlAttribute helper, then appends the XML of every child in list order. An integer
 * field counts as set only when it is greater than zero, so 0 and negative values never reach the
 * output.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

//共享学习课程
public class LearnCoursesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "courses";

	public static final String ATTRIBUTE_PAGE_SIZE = "size";
	public static final String ATTRIBUTE_PAGE_INDEX = "index";
	public static final String ATTRIBUTE_ITEM_COUNT = "itemcount";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_COURSE_TYPE = "coursetype";
	public static final String ATTRIBUTE_CREATE_USERID = "createuserid";
	public static final String ATTRIBUTE_READ_USERID = "readuserid";
	public static final String ATTRIBUTE_COURSE_ID = "courseid";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";
	public static final String ATTRIBUTE_IS_SIGN = "issign";
	public static final String ATTRIBUTE_IS_PRAISE = "ispraise";
	public static final String ATTRIBUTE_SIGN_USERID = "signuserid";

	private int size;
	private int index;
	private int itemcount;
	private String keyword;
	private int coursetype;
	private int createuserid;
	private int readuserid;
	private int courseid;
	private String maxtime;
	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;
	private int issign;
	private int ispraise;
	private int signuserid;

	/**
	 * Starts as an empty list rather than null, so addCourse and toXML work without a prior
	 * setCourses. Both call methods on this list, so setCourses must not be given null.
	 */
	private List<LearnCourseInfo> courses = new ArrayList<LearnCourseInfo>();

	public int getIsread() {
		return isread;
	}

	public void setIsread(int isread) {
		this.isread = isread;
	}

	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsedit() {
		return isedit;
	}

	public void setIsedit(int isedit) {
		this.isedit = isedit;
	}

	public int getIsdel() {
		return isdel;
	}

	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

	public int getIssign() {
		return issign;
	}

	public void setIssign(int issign) {
		this.issign = issign;
	}

	public int getIspraise() {
		return ispraise;
	}

	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getItemcount() {
		return itemcount;
	}

	public void setItemcount(int itemcount) {
		this.itemcount = itemcount;
	}

	public String getKeyword() {
		return keyword;
	}

	/**
	 * This is the only setter for keyword. toXML writes the keyword attribute only when the value
	 * is both non-null and non-empty.
	 */
	public void setKeywork(String keyword) {
		this.keyword = keyword;
	}

	public int getCoursetype() {
		return coursetype;
	}

	public void setCoursetype(int coursetype) {
		this.coursetype = coursetype;
	}

	public int getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(int createuserid) {
		this.createuserid = createuserid;
	}

	public int getReaduserid() {
		return readuserid;
	}

	public void setReaduserid(int readuserid) {
		this.readuserid = readuserid;
	}

	public int getCourseid() {
		return courseid;
	}

	public void setCourseid(int courseid) {
		this.courseid = courseid;
	}

	public String getMaxtime() {
		return maxtime;
	}

	public void setMaxtime(String maxtime) {
		this.maxtime = maxtime;
	}

	public List<LearnCourseInfo> getCourses() {
		return courses;
	}

	public void setCourses(List<LearnCourseInfo> courses) {
		this.courses = courses;
	}

	/**
	 * Appends to whatever list courses refers to at the time of the call, so after setCourses the
	 * course is added to the list the caller passed in.
	 */
	public void addCourse(LearnCourseInfo courseinfo) {
		this.courses.add(courseinfo);
	}

	public int getSignuserid() {
		return signuserid;
	}

	public void setSignuserid(int signuserid) {
		this.signuserid = signuserid;
	}

	/**
	 * Builds the element by hand in three steps: the opening tag name, then the attributes in a
	 * fixed order (permission flags, paging, filters, ids, maxtime, signuserid), then either the
	 * children or a self-closing end.
	 */
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_EDIT, isedit);
		}
		if (isdel > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_DEL, isdel);
		}
		if (issign > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_SIGN, issign);
		}
		if (ispraise > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_PRAISE, ispraise);
		}
		// The paging values follow the same positive-only rule. For example, size 20 with index 0
		// yields a size attribute and no index attribute.
		if (size > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE_SIZE, size);
		}
		if (index > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_PAGE_INDEX, index);
		}
		if (itemcount > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ITEM_COUNT, itemcount);
		}
		// keyword is the only String here that is also skipped when empty. maxtime below is
		// written whenever it is non-null, even as an empty string.
		if (keyword != null && !"".equals(keyword)) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEYWORD, keyword);
		}
		if (coursetype > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSE_TYPE, coursetype);
		}
		if (createuserid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATE_USERID,
			        createuserid);
		}
		if (readuserid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_READ_USERID, readuserid);
		}
		if (courseid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_COURSE_ID, courseid);
		}
		if (maxtime != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_MAXTIME, maxtime);
		}
		if (signuserid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SIGN_USERID, signuserid);
		}
		// With at least one child, the tag is closed with a bracket, each child's own toXML output
		// is appended, and an explicit closing courses tag follows. An empty list gives a single
		// self-closing courses element that carries only its attributes.
		if (courses.size() > 0) {
			sb.append(">");
			for (LearnCourseInfo entry : courses) {
				sb.append(entry.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}
