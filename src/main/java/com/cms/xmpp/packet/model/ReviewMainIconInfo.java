/*
 * Builds a flowsets XML element from two lists, icon settings and work-detail entries, each of
 * which renders its own XML. val is written under the attribute name isgetapply, and isadd under
 * its own name, each only when it is above zero. The children go straight inside the element with
 * no wrapper, all icon settings first and then all work details. The element always gets a
 * separate end tag.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReviewMainIconInfo extends BaseModel implements Serializable{
	public static final String ELEMENT_NAME = "flowsets";
	public static final String ATTRIBUTE_KEY = "isgetapply";
	public static final String ATTRIBUTE_ISADD = "isadd";
	private int val;
	private List<ReviewMainIconsSetInfo> modelIconSetting = new ArrayList<ReviewMainIconsSetInfo>();
	private List<MyApplyWorkDetailInfo> modelworkdetail=new ArrayList<MyApplyWorkDetailInfo>();
	private int isadd;
	public List<ReviewMainIconsSetInfo> getList_setting() {
		return modelIconSetting;
	}

	/**
	 * Appends one setting rather than replacing the list, and getList_setting returns the field's
	 * list itself, so additions made through it show up in toXML.
	 */
	public void setList_setting(ReviewMainIconsSetInfo modelIconSetInfo) {
		this.modelIconSetting.add(modelIconSetInfo);
	}

	public List<MyApplyWorkDetailInfo> getModelworkdetail() {
		return modelworkdetail;
	}


	public void addModelworkdetail(MyApplyWorkDetailInfo modelworkdetail) {
		this.modelworkdetail.add(modelworkdetail);
	}


	public int getVal() {
		return val;
	}

	public void setVal(int val) {
		this.val = val;
	}
	
	public int getIsadd() {
		return isadd;
	}

	public void setIsadd(int isadd) {
		this.isadd = isadd;
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if(val>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_KEY, val);
		}if(isadd>0){
			this.GenerateSimpleXmlAttribute(sb, ATTRIBUTE_ISADD, isadd);
		}
		
		sb.append(">");
		///图标设置
		if(modelIconSetting!=null && modelIconSetting.size()>0){
			for (ReviewMainIconsSetInfo modelIconSetInfo : modelIconSetting) {
				sb.append(modelIconSetInfo.toXML());
				
			}
		}
		///申请流程
		if(modelworkdetail!=null && modelworkdetail.size()>0){
			for (MyApplyWorkDetailInfo modelInfo : modelworkdetail) {
				sb.append(modelInfo.toXML());
				
			}
		}
		
		
		sb.append(String.format("</%s>", ELEMENT_NAME));
		return sb.toString();
	}
}
