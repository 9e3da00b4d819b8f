/*
 * Models a `tasks` XML element that carries paging, time-range, keyword, counter and flag values,
 * plus a list of `TaskInfo` children. Callers fill it through setters, the public fields and
 * `addTask`, then call `toXML`. `toXML` writes each value as an attribute only when it is set: a
 * number must be above zero, and a string must be non-null and not blank. It then either nests
 * each child's own XML or closes the element empty. Attribute order in the output follows the
 * order of the checks in `toXML`, not the order in which values were set.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class TasksInfo extends BaseModel {

	/**
	 * Used for both the opening and the closing tag in `toXML`, so renaming it changes both ends
	 * consistently.
	 */
	public static final String ELEMENT_NAME = "tasks";

	/**
	 * Attribute names read by `toXML`; `workprojectid` is the one attribute written with an inline
	 * literal instead of a constant here.
	 */
	public static final String ATTRIBUTE_ID = "id";
	public static final String ATTRIBUTE_PAGE = "page";
	public static final String ATTRIBUTE_SIZE = "size";
	public static final String ATTRIBUTE_MIN_TIME = "mintime";
	public static final String ATTRIBUTE_MAX_TIME = "maxtime";
	/**
	 * Same strings as `ATTRIBUTE_MIN_TIME` and `ATTRIBUTE_MAX_TIME`; `toXML` only references the
	 * underscored pair.
	 */
	public static final String ATTRIBUTE_MINTIME = "mintime";
	public static final String ATTRIBUTE_MAXTIME = "maxtime";
	public static final String ATTRIBUTE_USER_ID = "userid";
	public static final String ATTRIBUTE_UNCOMPLETE_NUM = "uncompletenum";
	public static final String ATTRIBUTE_WORKING_NUM = "workingnum";
	public static final String ATTRIBUTE_UNREPLIED_NUM = "unrepliednum";
	public static final String ATTRIBUTE_KEYWORD = "keyword";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_ROLE = "role";
	public static final String ATTRIBUTE_CLIENT = "client";
	public static final String ATTRIBUTE_IS_SEARCH = "isserach";
	public static final String ATTRIBUTE_TASK_ID = "taskid";
	public static final String ATTRIBUTE_TAG_ID = "tagid";
	public static final String ATTRIBUTE_ADD_TIMES = "addtimes";
	public static final String ATTRIBUTE_ADD_TIMEE = "addtimee";
	public static final String ATTRIBUTE_TASK_STATE = "taskstate";
	public static final String ATTRIBUTE_IS_CDR = "iscdr";
	public static final String ATTRIBUTE_IS_DBR = "isdbr";
	public static final String ATTRIBUTE_IS_CBR = "iscbr";
	public static final String ATTRIBUTE_IS_CSR = "iscsr";
	public static final String ATTRIBUTE_IS_TITLE = "istitle";
	public static final String ATTRIBUTE_IS_CONTENT = "iscontent";
	public static final String ATTRIBUTE_IS_DETAIL = "isdetail";
	public static final String ATTRIBUTE_IS_DATE = "isdate";
	public static final String ATTRIBUTE_istop="istop";//是否置顶
	public static final String ATTRIBUTE_TYPE = "type";
	

	/**
	 * Every int field starts at 0, and `toXML` treats 0 (and any negative value) as unset and
	 * omits it, so 0 can never be sent as an explicit value for these attributes.
	 */
	private long id;
	private int page;
	private int size;
	/**
	 * Time values are kept and written as plain strings with no parsing or format check; a value
	 * that is empty after trimming is left out of the XML.
	 */
	private String maxTime;
	private String minTime;
	private int userid;
	private int uncompletenum;
	private int workingnum;
	private int unrepliednum;
	private String keyword;
	private int isadd;
	private int isedit;
	private int isread;
	private int iscdr;
	private int isdbr;
	private int iscbr;
	private int iscsr;
	private int istitle;
	private int iscontent;
	private int isdetail;
	private int isdate;
	private int role;
	/**
	 * Starts at 3 rather than 0, so a fresh object always writes `client` unless a caller sets it
	 * to 0 or below.
	 */
	private int client = 3;
	private int isserach;
	private int taskid;
	private int tagid;
	private String addtimes;
	private String addtimee;
	private String taskstate;
	/**
	 * Created eagerly, so `toXML` can call `size()` without a null check; it is the only source of
	 * child elements.
	 */
	private List<TaskInfo> tasks = new ArrayList<TaskInfo>();
	/**
	 * Public and without accessors, so callers assign these three directly. `toXML` writes
	 * `workprojectid` whenever it is non-null, even if empty, and writes `type` for any non-zero
	 * value, negatives included.
	 */
	public String workprojectid;
	public int istop;  
	public int type;  

	public int getIsdate() {
		return isdate;
	}

	public void setIsdate(int isdate) {
		this.isdate = isdate;
	}

	public int getIscontent() {
		return iscontent;
	}

	public void setIscontent(int iscontent) {
		this.iscontent = iscontent;
	}

	public int getIstitle() {
		return istitle;
	}

	public void setIstitle(int istitle) {
		this.istitle = istitle;
	}

	public int getIscdr() {
		return iscdr;
	}

	public void setIscdr(int iscdr) {
		this.iscdr = iscdr;
	}

	public int getIsdbr() {
		return isdbr;
	}

	public void setIsdbr(int isdbr) {
		this.isdbr = isdbr;
	}

	public int getIscbr() {
		return iscbr;
	}

	public void setIscbr(int iscbr) {
		this.iscbr = iscbr;
	}

	public int getIscsr() {
		return iscsr;
	}

	public void setIscsr(int iscsr) {
		this.iscsr = iscsr;
	}

	public int getIsRead() {
		return isread;
	}

	public void setIsRead(int isread) {
		this.isread = isread;
	}

	public int getIsAdd() {
		return isadd;
	}

	public void setIsAdd(int isadd) {
		this.isadd = isadd;
	}

	public int getIsEdit() {
		return isedit;
	}

	public void setIsEdit(int isedit) {
		this.isedit = isedit;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public String getMinTime() {
		return minTime;
	}

	public void setMinTime(String minTime) {
		this.minTime = minTime;
	}

	public int getUserId() {
		return userid;
	}

	public void setUserId(int userid) {
		this.userid = userid;
	}

	public int getUnCompleteNum() {
		return uncompletenum;
	}

	public void setUnCompleteNum(int uncompletenum) {
		this.uncompletenum = uncompletenum;
	}

	public int getWorkingNum() {
		return workingnum;
	}

	public void setWorkingNum(int workingnum) {
		this.workingnum = workingnum;
	}

	public int getUnRepliedNum() {
		return unrepliednum;
	}

	public void setUnRepliedNum(int unrepliednum) {
		this.unrepliednum = unrepliednum;
	}

	public String getKeyWord() {
		return keyword;
	}

	public void setKeyWord(String keyword) {
		this.keyword = keyword;
	}

	public int getIsdetail() {
		return isdetail;
	}

	public void setIsdetail(int isdetail) {
		this.isdetail = isdetail;
	}

	public int getIsserach() {
		return isserach;
	}

	public void setIsserach(int isserach) {
		this.isserach = isserach;
	}

	public int getTaskid() {
		return taskid;
	}

	public void setTaskid(int taskid) {
		this.taskid = taskid;
	}

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getAddTimeS() {
		return addtimes;
	}

	public void setAddTimeS(String addtimes) {
		this.addtimes = addtimes;
	}

	public String getAddTimeE() {
		return addtimee;
	}

	public void setAddTimeE(String addtimee) {
		this.addtimee = addtimee;
	}

	public String getTaskState() {
		return taskstate;
	}

	public void setTaskState(String taskstate) {
		this.taskstate = taskstate;
	}

	/**
	 * Returns the backing list itself, so additions or removals made through it appear in the next
	 * `toXML` output.
	 */
	public List<TaskInfo> getTasks() {
		return tasks;
	}

	/**
	 * No null check; a null entry would make `toXML` fail when it calls `toXML` on each child.
	 */
	public void addTask(TaskInfo task) {
		this.tasks.add(task);
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * Builds the element in one pass: opens the tag, appends each set value through the inherited
	 * `GenerateSimpleXmlAttribute`, then decides between child content and a self-closing end. For
	 * example, with only `page`=2 and `size`=20 set, the output has `page`, `size` and then the
	 * default `client` attribute, and ends with `/>`.
	 */
	@Override
	public String toXML() {
		StringBuilder stringBuilder = new StringBuilder();
		// The tag is left open so the attribute calls below can keep appending to the same start
		// tag.
		stringBuilder.append(String.format("<%s", ELEMENT_NAME));
		if (isread > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_READ,
					isread);
		}
		if (isadd > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_ADD, isadd);
		}
		if (isedit > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_EDIT,
					isedit);
		}
		if (id > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ID, id);
		}
		if (page > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_PAGE, page);
		}
		if (size > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_SIZE, size);
		}
		// Trimming before the emptiness test means a whitespace-only `minTime` is omitted just
		// like null or "".
		if (minTime != null && !minTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_MIN_TIME,
					minTime);
		}
		if (maxTime != null && !maxTime.trim().equals("")) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_MAX_TIME,
					maxTime);
		}
		if (userid > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_USER_ID, userid);
		}
		if (uncompletenum > 0) {
			GenerateSimpleXmlAttribute(stringBuilder,
					ATTRIBUTE_UNCOMPLETE_NUM, uncompletenum);
		}
		if (workingnum > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_WORKING_NUM,
					workingnum);
		}
		if (unrepliednum > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_UNREPLIED_NUM,
					unrepliednum);
		}
		if (keyword != null && !keyword.trim().equals("")) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_KEYWORD,
					keyword);
		}
		// Only a null check, unlike the other strings, so an empty `workprojectid` still produces
		// the attribute.
		if (workprojectid != null) {
			GenerateSimpleXmlAttribute(stringBuilder, "workprojectid",
					workprojectid);
		}
		if (addtimes != null && !addtimes.trim().equals("")) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ADD_TIMES,
					addtimes);
		}
		if (addtimee != null && !addtimee.trim().equals("")) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ADD_TIMEE,
					addtimee);
		}
		if (taskstate != null && !taskstate.trim().equals("")) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_TASK_STATE,
					taskstate);
		}
		if (role > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_ROLE, role);
		}
		// Because of the field's default of 3, this branch runs for every instance unless `client`
		// was lowered to 0 or less.
		if (client > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_CLIENT, client);
		}
		if (isserach > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_SEARCH,
					isserach);
		}
		if (taskid > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_TASK_ID, taskid);
		}
		if (tagid > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_TAG_ID, tagid);
		}
		if (istop > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_istop, istop);
		}
		if (iscdr > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_CDR, iscdr);
		}
		if (isdbr > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_DBR, isdbr);
		}
		if (iscbr > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_CBR, iscbr);
		}
		if (iscsr > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_CSR, iscsr);
		}
		if (istitle > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_TITLE,
					istitle);
		}
		if (iscontent > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_CONTENT,
					iscontent);
		}
		if (isdetail > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_DETAIL,
					isdetail);
		}
		if (isdate > 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_IS_DATE, isdate);
		}
		// Uses `!= 0` instead of `> 0`, so a negative `type` is written while negatives for the
		// other ints are dropped.
		if (type != 0) {
			GenerateSimpleXmlAttribute(stringBuilder, ATTRIBUTE_TYPE, type);
		}
		// Any child switches the element to open/close form with each child's XML nested in list
		// order. An empty list yields a self-closing tag, so a `tasks` element with no children
		// carries only attributes.
		if (tasks.size() > 0) {
			stringBuilder.append(">");
			for (TaskInfo entry : tasks) {
				stringBuilder.append(entry.toXML());
			}
			stringBuilder.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			stringBuilder.append("/>");
		}
		return stringBuilder.toString();
	}

}
