/*
 * Carries one approval work item with its full detail and serializes it as a workdetail XML
 * element. toXML writes the scalar state as attributes, then nests the chat history
 * (MyApplyWorkChatInfo), form fields (MyApplyWorkDatilField) and flow steps (ReviewFlowinfoSteps)
 * under workchats, fields and steps wrappers, each built by the child's own toXML. The lists are
 * filled one item at a time through add-style setters or replaced wholesale, and toXML reads
 * whichever lists are current when it is called. The attached project list and several display
 * fields are held for the Java side only and are not serialized.
 */
package com.cms.xmpp.packet.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyApplyWorkDetailInfo extends ReviewMainIconInfo implements
		Serializable {

	public static final String ELEMENT_NAME = "workdetail";

	public static final String ATTRIBUTE_WORKID = "workid";
	public static final String ATTRIBUTE_FLOWID = "flowid";
	public static final String ATTRIBUTE_TEMPLATEID = "templateid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_DESCRIBE = "describe";
	public static final String ATTRIBUTE_ICON = "icon";
	public static final String ATTRIBUTE_ATTACHMENT = "attachment";
	public static final String ATTRIBUTE_INFORMUSERIDS = "informuserids";
	public static final String ATTRIBUTE_STATUSTEXT = "statustext";
	public static final String ATTRIBUTE_STATUS = "status";
	public static final String ATTRIBUTE_CANREVOKE = "canrevoke";
	public static final String ATTRIBUTE_CANAPPROVAL = "canapproval";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_iscommand = "iscommand";
	public static final String ATTRIBUTE_isagree = "isagree";
	public static final String ATTRIBUTE_isreject = "isreject";
	public static final String ATTRIBUTE_istransfer = "istransfer";
	public static final String ATTRIBUTE_isrevoke = "isrevoke";
	public static final String ATTRIBUTE_TOUSERID = "touserid";
	public static final String ATTRIBUTE_CREATEUSERID = "createuserid";
	public static final String ATTRIBUTE_WORKIDSTR = "workidstr";
	public static final String ATTRIBUTE_deadline = "deadline";
	public static final String ATTRIBUTE_ISDEPARTHEAD = "isdeparthead";
	public static final String ATTRIBUTE_ISADD = "isadd";
	public static final String ATTRIBUTE_ISGETDETAIL = "isgetdetail";
	/**
	 * The attribute names differ from the field names: workprojectid is sent as projectids and
	 * workprojectcategoryid as categoryid.
	 */
	public static final String ATTRIBUTE_workprojectid = "projectids";
	public static final String ATTRIBUTE_workprojectcategoryid = "categoryid";
	public static final String ATTRIBUTE_SmsRemindFlowStepsUser = "smsremindflowstepsuser";
	/**
	 * Public fields that callers set directly; rank, projectname and categeryName are not written
	 * by toXML.
	 */
	public String deadline;
	public String rank;
	public String workidstr;
	public String projectname;
	public String categeryName;
	public int createuserid;
	public String workprojectid;// 项目id的字符串
	public int workprojectcategoryid;// 项目类型id
	public int SmsRemindFlowStepsUser;// 短信提醒转交人员

	private int workid;
	private int flowid;
	private int templateid;
	private String title;
	private String describe;
	private String icon;
	private String attachment;
	private String informuserids;
	private String statustext;
	private int status;
	private int canrevoke;
	private int canapproval;
	private int sort;
	private int iscommand;
	private int isrevoke;
	private int isagree;
	private int isreject;
	private int istransfer;

	private int touserid;

	private int isadd;

	private int isgetdetail;

	/**
	 * Held only on the object, since toXML never writes it; setProjectInfos replaces the
	 * reference, so the list must stay non-null for addProjectInfo to work.
	 */
	private ArrayList<TaskProjectInfo> projectInfos = new ArrayList<TaskProjectInfo>();

	/**
	 * @param projectInfo
	 *            the info to add
	 */
	public void addProjectInfo(TaskProjectInfo projectInfo) {
		this.projectInfos.add(projectInfo);
	}

	/**
	 * @return the info
	 */
	public ArrayList<TaskProjectInfo> getProjectInfos() {
		return projectInfos;
	}

	/**
	 * @param projectInfos
	 *            the info to set
	 */
	public void setProjectInfos(ArrayList<TaskProjectInfo> projectInfos) {
		this.projectInfos = projectInfos;
	}

	/**
	 * 是否获取详情
	 */
	public int getIsgetdetail() {
		return isgetdetail;
	}

	public void setIsgetdetail(int isgetdetail) {
		this.isgetdetail = isgetdetail;
	}

	public int getWorkid() {
		return workid;
	}

	public void setWorkid(int workid) {
		this.workid = workid;
	}

	public int getFlowid() {
		return flowid;
	}

	public void setFlowid(int flowid) {
		this.flowid = flowid;
	}

	public int getTemplateid() {
		return templateid;
	}

	public void setTemplateid(int templateid) {
		this.templateid = templateid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getInformuserids() {
		return informuserids;
	}

	public void setInformuserids(String informuserids) {
		this.informuserids = informuserids;
	}

	public String getStatustext() {
		return statustext;
	}

	public void setStatustext(String statustext) {
		this.statustext = statustext;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	private int isdeparthead;

	/**
	 * Returns the int flag despite the is-prefix; toXML writes it only when it is positive.
	 */
	public int isDeparthead() {
		return isdeparthead;
	}

	/**
	 * Returns the value it was given, so the call can be used inline as an expression.
	 */
	public int setIsDeparthead(int isDeparthead) {
		this.isdeparthead = isDeparthead;
		return isDeparthead;
	}

	public int getCanrevoke() {
		return canrevoke;
	}

	public void setCanrevoke(int canrevoke) {
		this.canrevoke = canrevoke;
	}

	public int getCanapproval() {
		return canapproval;
	}

	public void setCanapproval(int canapproval) {
		this.canapproval = canapproval;
	}

	private List<MyApplyWorkChatInfo> chatList = new ArrayList<MyApplyWorkChatInfo>();

	public List<MyApplyWorkChatInfo> getChatList() {
		return chatList;
	}

	/**
	 * Appends one chat entry rather than replacing the list, despite the set prefix; repeated
	 * calls accumulate in call order, which is also the order toXML writes them in.
	 */
	public void setChatList(MyApplyWorkChatInfo chatList) {
		this.chatList.add(chatList);
	}

	private List<MyApplyWorkDatilField> fieldList = new ArrayList<MyApplyWorkDatilField>();

	public List<MyApplyWorkDatilField> getFieldList() {
		return fieldList;
	}

	/**
	 * Appends a single field; setFieldLists is the way to replace the whole list.
	 */
	public void setFieldList(MyApplyWorkDatilField fieldList) {
		this.fieldList.add(fieldList);
	}

	/**
	 * Stores the caller's list itself, so later edits to that list show up here; a null list is
	 * tolerated by toXML, which checks fieldList before use, but not by setFieldList.
	 */
	public void setFieldLists(List<MyApplyWorkDatilField> list) {
		this.fieldList = list;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	private List<ReviewFlowinfoSteps> steps = new ArrayList<ReviewFlowinfoSteps>();

	public List<ReviewFlowinfoSteps> getSteps() {
		return steps;
	}

	/**
	 * Stores the given list reference as-is; addSteps then appends to that same caller-owned list.
	 */
	public void setSteps(List<ReviewFlowinfoSteps> steps) {
		this.steps = steps;
	}

	public void addSteps(ReviewFlowinfoSteps steps) {
		this.steps.add(steps);
	}

	public int getIscommand() {
		return iscommand;
	}

	public void setIscommand(int iscommand) {
		this.iscommand = iscommand;
	}

	public int getIsrevoke() {
		return isrevoke;
	}

	public void setIsrevoke(int isrevoke) {
		this.isrevoke = isrevoke;
	}

	public int getIsagree() {
		return isagree;
	}

	public void setIsagree(int isagree) {
		this.isagree = isagree;
	}

	public int getIsreject() {
		return isreject;
	}

	public void setIsreject(int isreject) {
		this.isreject = isreject;
	}

	public int getIstransfer() {
		return istransfer;
	}

	public void setIstransfer(int istransfer) {
		this.istransfer = istransfer;
	}

	/**
	 * Overrides the parent's accessor pair so isadd lives in this class's own field, which is the
	 * one toXML reads.
	 */
	@Override
	public int getIsadd() {
		return isadd;
	}

	@Override
	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));

		if (isadd > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISADD, isadd);
		}
		// Unlike most attributes, isgetdetail, workid, flowid, workprojectcategoryid, templateid,
		// canrevoke and canapproval use >= 0, so they are written even at their default 0. A fresh
		// object already yields isgetdetail="0" workid="0" flowid="0" categoryid="0"
		// templateid="0" canrevoke="0" canapproval="0"; only a negative value drops one of them.
		if (isgetdetail >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISGETDETAIL, isgetdetail);
		}
		if (workid >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_WORKID, workid);
		}
		if (flowid >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FLOWID, flowid);
		}

		if (workprojectcategoryid >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_workprojectcategoryid,
					workprojectcategoryid);
		}
		if (workprojectid != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_workprojectid,
					workprojectid);
		}
		// Written only when positive, so 0 produces no attribute.
		if (SmsRemindFlowStepsUser > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SmsRemindFlowStepsUser,
					SmsRemindFlowStepsUser);
		}
		if (templateid >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TEMPLATEID, templateid);
		}
		if (title != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
		}
		if (describe != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIBE, describe);
		}
		if (icon != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ICON, icon);
		}
		if (attachment != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTACHMENT, attachment);
		}
		if (informuserids != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_INFORMUSERIDS,
					informuserids);
		}
		if (statustext != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATUSTEXT, statustext);
		}
		// status uses > 0 while the neighbouring canrevoke and canapproval use >= 0, so a status
		// of 0 is omitted but a zero permission flag is still sent.
		if (status > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_STATUS, status);
		}
		if (canrevoke >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CANREVOKE, canrevoke);
		}
		if (canapproval >= 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CANAPPROVAL, canapproval);
		}
		if (sort > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		}
		if (iscommand > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_iscommand, iscommand);
		}
		if (isagree > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isagree, isagree);
		}
		if (isreject > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isreject, isreject);
		}
		if (isrevoke > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_isrevoke, isrevoke);
		}
		if (istransfer > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_istransfer, istransfer);
		}
		if (touserid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TOUSERID, touserid);
		}
		if (createuserid > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_CREATEUSERID, createuserid);
		}
		if (workidstr != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_WORKIDSTR, workidstr);
		}

		if (deadline != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_deadline, deadline);
		}
		if (isdeparthead > 0) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISDEPARTHEAD, isdeparthead);
		}
		// The start tag is always closed with > and a matching end tag follows, so even with no
		// children the result is <workdetail ...></workdetail>, never a self-closing element.
		sb.append(">");
		{
			{
				// Children are written in the fixed order chats, fields, steps; each wrapper is
				// emitted only for a non-null, non-empty list, so an empty list leaves no
				// workchats, fields or steps element at all.
				if (chatList != null && chatList.size() > 0) {
					sb.append("<workchats>");
					for (MyApplyWorkChatInfo info : chatList) {
						sb.append(info.toXML());
					}
					sb.append("</workchats>");
				}
				if (fieldList != null && fieldList.size() > 0) {
					sb.append("<fields>");
					// Each field writes itself as a self-closing element, so any nested fields in
					// its mlist are not included here.
					for (MyApplyWorkDatilField finfo : fieldList) {
						sb.append(finfo.toXML());
					}
					sb.append("</fields>");
				}
				if (steps != null && steps.size() > 0) {
					sb.append("<steps>");
					for (ReviewFlowinfoSteps info : steps) {
						sb.append(info.toXML());
					}
					sb.append("</steps>");
				}
			}
		}
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}

	public int getTouserid() {
		return touserid;
	}

	public void setTouserid(int touserid) {
		this.touserid = touserid;
	}

}
