/*
 * Wraps a list of ExchangemeetingTypeInfo entries in an exchangemeetingtypes element that has no
 * attributes, nesting each entry's own toXML output in list order.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExchangemeetingTypesInfo extends BaseModel implements Serializable{
	public static final String ELEMENT_NAME = "exchangemeetingtypes";

	private List<ExchangemeetingTypeInfo> restypeInfo = new ArrayList<ExchangemeetingTypeInfo>();
	
	public List<ExchangemeetingTypeInfo> getRestypeInfo() {
		return restypeInfo;
	}

	/**
	 * Stores the given list itself instead of copying it; toXML calls size() on it, so it must not
	 * be null.
	 */
	public void setRestypeInfo(List<ExchangemeetingTypeInfo> restypeInfo) {
		this.restypeInfo = restypeInfo;
	}

	public void addRestypeInfo(ExchangemeetingTypeInfo ResTypeInfo) {
		this.restypeInfo.add(ResTypeInfo);
	}

	@Override
	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append(String.format("<%s", ELEMENT_NAME));
		// An empty list gives a bare self-closing element.
		if (restypeInfo.size() > 0) {
			xml.append(">");
			for (ExchangemeetingTypeInfo ResTypeInfo : restypeInfo) {
				xml.append(ResTypeInfo.toXML());
			}
			xml.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
		{
			xml.append("/>");
		}
		return xml.toString();

	}

}
