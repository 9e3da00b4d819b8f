/*
 * Wraps a list of RestypeInfo entries in a restypes element: toXML nests each entry's XML in list
 * order, or closes the element on itself when the list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 反应类型列表
 */
public class RestypesInfo extends BaseModel {

	public static final String ELEMENT_NAME = "restypes";

	private List<RestypeInfo> restypeInfo = new ArrayList<RestypeInfo>();

	public List<RestypeInfo> getRestypeInfo() {
		return restypeInfo;
	}

	public void setRestypeInfo(List<RestypeInfo> restypeInfo) {
		this.restypeInfo = restypeInfo;
	}

	/**
	 * Appends to the current list, which setRestypeInfo may have replaced with the caller's own
	 * list.
	 */
	public void addRestypeInfo(RestypeInfo restypeInfo) {
		this.restypeInfo.add(restypeInfo);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (restypeInfo.size() > 0) {
			sb.append(">");
			for (RestypeInfo info : restypeInfo) {
				sb.append(info.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

}
