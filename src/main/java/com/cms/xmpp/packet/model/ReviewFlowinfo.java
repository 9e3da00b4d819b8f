/*
 * Describes one flow, with its template, title, icon, attachment, notified users, project link,
 * ordered steps and form fields, and renders it as a flowinfo XML element. It extends
 * ReviewMainIconInfo but replaces its toXML, so this class does not write the inherited icon
 * settings, work details, val or isadd. Steps and fields are nested after the attributes in
 * <steps> and <fields> blocks. The element always gets a separate end tag, even when it has no
 * children.
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;
import java.util.List;

public class ReviewFlowinfo   extends ReviewMainIconInfo{
	
	public static final String ELEMENT_NAME = "flowinfo";
	public static final String ATTRIBUTE_ISGETFLOWINFO = "isgetflowinfo";
	public static final String ATTRIBUTE_FLOWID = "flowid";
	public static final String ATTRIBUTE_TEMPLATEID = "templateid";
	public static final String ATTRIBUTE_TITLE = "title";
	public static final String ATTRIBUTE_DESCRIBE = "describe";
	public static final String ATTRIBUTE_ICON = "icon";
	public static final String ATTRIBUTE_SORT = "sort";
	public static final String ATTRIBUTE_ATTACHMENT = "attachment";
	public static final String ATTRIBUTE_INFORMUSERIDS = "informuserids";
	public static final String ATTRIBUTE_workprojectcategoryid = "workprojectcategoryid";
	public static final String ATTRIBUTE_workprojectid = "workprojectids";
	
	/**
	 * workprojectid is written under the plural attribute name workprojectids, and
	 * workprojectcategoryid is written only when it is above zero.
	 */
	public String workprojectid;
	public int workprojectcategoryid;
	private int isgetflowinfo;
	private int flowid;
	private int templateid;
	private String title;
	private String describe;
	private String icon;
	private int sort;
	private String attachment;
	private String informuserids;
	public int SmsRemindFlowStepsUser;
	public String deadline;
	/**
	 * Both lists start empty so the single-item setters can append to them at once.
	 */
	private List<ReviewFlowinfoSteps> steps=new ArrayList<ReviewFlowinfoSteps>();
	private List<MyApplyWorkDatilField> fieldList=new ArrayList<MyApplyWorkDatilField>();
	
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Unlike most ids here, isgetflowinfo, flowid, templateid and sort are written when they
		// are zero or above, so a default 0 appears in the output and only a negative value drops
		// the attribute.
		if(this.isgetflowinfo>=0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISGETFLOWINFO, isgetflowinfo);
		}
		if(this.flowid>=0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_FLOWID, flowid);
		}
		if(this.templateid>=0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TEMPLATEID, templateid);
		}
		if(this.title!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_TITLE, title);
		}
		if(this.describe!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_DESCRIBE, describe);
		}
		if(this.workprojectcategoryid>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_workprojectcategoryid, workprojectcategoryid);
		}
		if(this.workprojectid!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_workprojectid, workprojectid);
		}
		if(this.icon!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ICON, icon);
		}
		if(this.sort>=0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_SORT, sort);
		}
		if(this.attachment!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ATTACHMENT, attachment);
		}
		if(this.informuserids!=null){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_INFORMUSERIDS, informuserids);
		}
		
		
		
		// The start tag is closed unconditionally, so the output is never self-closing; with no
		// steps or fields it reads <flowinfo ...></flowinfo>.
		sb.append(">");
		
		// setStepss and setFieldLists store whatever list they receive, including null, so these
		// null checks are needed; a null or empty list simply omits its block.
		if(steps!=null && steps.size()>0){
			sb.append("<steps>");
			for (ReviewFlowinfoSteps stepsInfo : steps) {
				sb.append(stepsInfo.toXML());
			}
			sb.append("</steps>");
		}
		if(fieldList!=null && fieldList.size()>0){
			sb.append("<fields>");
			for (MyApplyWorkDatilField finfo : fieldList) {
				sb.append(finfo.toXML());
			}
			sb.append("</fields>");
		}
			
		
		sb.append(String.format("</%s>", ELEMENT_NAME));
		
		return sb.toString();
	}


	public int getIsgetflowinfo() {
		return isgetflowinfo;
	}


	public void setIsgetflowinfo(int isgetflowinfo) {
		this.isgetflowinfo = isgetflowinfo;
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


	public int getSort() {
		return sort;
	}


	public void setSort(int sort) {
		this.sort = sort;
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
	public List<ReviewFlowinfoSteps> getSteps() {
		return steps;
	}
	
	/**
	 * Despite the set prefix, this appends one step to the existing list instead of replacing it;
	 * setStepss replaces the whole list.
	 */
	public void setSteps(ReviewFlowinfoSteps steps) {
		this.steps.add(steps);
	}
	public void setStepss(List<ReviewFlowinfoSteps> steps) {
		this.steps=steps;
	}
	public List<MyApplyWorkDatilField> getFieldList() {
		return fieldList;
	}
	/**
	 * Fields follow the same pattern: setFieldList appends one field, and setFieldLists swaps in
	 * the caller's list.
	 */
	public void setFieldList(MyApplyWorkDatilField fields) {
		this.fieldList.add(fields);
	}
	
	public void setFieldLists(List<MyApplyWorkDatilField> fields) {
		this.fieldList=fields;
	}

}
