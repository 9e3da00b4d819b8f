/*
 * Collects check-in markers through addsignMarkerInfos and renders them, in insertion order, as
 * marker elements inside one markers element; with no markers it writes a self-closing markers
 * element.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: SignsMarkerInfos
 * @Description:所有的打卡地标列表
 * 
 */
public class SignsMarkerInfos extends BaseModel {

	public static final String ELEMENT_NAME = "markers"; //打卡地标列表部分
	
	/**
	 * Reached only through the add method and toXML, since there is no getter.
	 */
	private List<SignMarkerInfo> signMarkerInfos = new ArrayList<SignMarkerInfo>();// 所有的打卡地标记录列表

	public void addsignMarkerInfos(SignMarkerInfo signMarkerInfo) {
		this.signMarkerInfos.add(signMarkerInfo);
	}

	@Override
	public String toXML() {

		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		
		if (signMarkerInfos.size() > 0) {
			xml.append(">");
			for (SignMarkerInfo s : signMarkerInfos) {
				xml.append(s.toXML());
			}
			xml.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			xml.append("/>");
		}

		return xml.toString();
	}

}
