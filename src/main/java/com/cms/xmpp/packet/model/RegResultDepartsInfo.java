/*
 * Wraps a list of RegResultDepartInfo in a resultdpearts element, appending each item's XML in
 * list order. The open and close tags are always written, so an empty list gives
 * "<resultdpearts></resultdpearts>".
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;

public class RegResultDepartsInfo extends RegInfo {

	public static final String ELEMENT_NAME = "resultdpearts";
	private ArrayList<RegResultDepartInfo> infoList;
	
	public RegResultDepartsInfo(){
		infoList = new ArrayList<RegResultDepartInfo>();
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s>", RegResultDepartsInfo.ELEMENT_NAME));
        int size=infoList.size();
        for (int i = 0; i < size; i++) {
           sb.append(infoList.get(i).toXML());
        }
        sb.append(String.format("</%s>", RegResultDepartsInfo.ELEMENT_NAME));
		return sb.toString();
	}
	
	public ArrayList<RegResultDepartInfo> getInfoList() {
		return infoList;
	}

	/**
	 * Replaces the list that toXML reads. A null list, or a list with null entries, makes toXML
	 * throw when it calls size on the list or toXML on an entry.
	 */
	public void setInfoList(ArrayList<RegResultDepartInfo> infoList) {
		this.infoList = infoList;
	}
	
	/**
	 * A null argument is ignored, so the list gets no null entries through this method.
	 */
	public void addInfo(RegResultDepartInfo RegResultDepartInfo) {
		if (RegResultDepartInfo != null) {
			infoList.add(RegResultDepartInfo);
		}
	}

}
