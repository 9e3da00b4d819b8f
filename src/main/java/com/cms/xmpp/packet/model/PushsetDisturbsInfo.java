/*
 * Collects push setting entries under a pushsets element with four integer flag attributes.
 * Entries are added one at a time through add. When toXML runs, each entry writes its own XML in
 * the order it was added.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class PushsetDisturbsInfo extends BaseModel {

	public static final String ELEMENT_NAME = "pushsets";
	public static final String ATTRIBUTE_IS_READ = "isread";
	public static final String ATTRIBUTE_IS_ADD = "isadd";
	public static final String ATTRIBUTE_IS_EDIT = "isedit";
	public static final String ATTRIBUTE_IS_DEL = "isdel";

	private int isread;
	private int isadd;
	private int isedit;
	private int isdel;

	private List<PushsetDisturbInfo> pushsets;

	/**
	 * The list is created here and has no setter, so it is never null. toXML can safely call size
	 * on it.
	 */
	public PushsetDisturbsInfo() {
		pushsets = new ArrayList<PushsetDisturbInfo>();
	}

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

	public void add(PushsetDisturbInfo info) {
		pushsets.add(info);
	}

	/**
	 * Returns the live list, not a copy. Entries added through it appear in toXML exactly like
	 * those added through add.
	 */
	public List<PushsetDisturbInfo> getPushsets() {
		return pushsets;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s", PushsetDisturbsInfo.ELEMENT_NAME));
        // A flag is written only when it is greater than zero. Both 0 and negative values leave
        // the attribute out, so isread=0 and an unset isread produce the same XML.
        if(isread > 0){
        	GenerateSimpleXmlAttribute(sb, PushsetDisturbsInfo.ATTRIBUTE_IS_READ, isread);
        }
        if(isadd > 0){
        	GenerateSimpleXmlAttribute(sb, PushsetDisturbsInfo.ATTRIBUTE_IS_ADD, isadd);
        }
        if(isedit > 0){
        	GenerateSimpleXmlAttribute(sb, PushsetDisturbsInfo.ATTRIBUTE_IS_EDIT, isedit);
        }
        if(isdel > 0){
        	GenerateSimpleXmlAttribute(sb, PushsetDisturbsInfo.ATTRIBUTE_IS_DEL, isdel);
        }
        // With no entries the element is self-closing, for example "<pushsets/>". With one or
        // more, it gets an open tag, each entry's XML, and a matching close tag.
        if(pushsets.size() > 0){
            sb.append(">");
            for (PushsetDisturbInfo entry : pushsets) {
    			sb.append(entry.toXML());
            }
            sb.append(String.format("</%s>", PushsetDisturbsInfo.ELEMENT_NAME));
        }else{
            sb.append("/>");
        }
		return sb.toString();
	}

}
