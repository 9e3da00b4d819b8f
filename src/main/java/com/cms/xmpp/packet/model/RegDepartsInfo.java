/*
 * Wraps a list of RegDepartInfo in a departs element, appending each item's XML in list order. The
 * open and close tags are always written, so an empty list gives "<departs></departs>".
 */
package com.cms.xmpp.packet.model;

import java.util.ArrayList;

public class RegDepartsInfo extends RegInfo {

	public static final String ELEMENT_NAME = "departs";
	private ArrayList<RegDepartInfo> infoList;
	
	public RegDepartsInfo(){
		infoList = new ArrayList<RegDepartInfo>();
	}
	
	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
        sb.append(String.format("<%s>", RegDepartsInfo.ELEMENT_NAME));
        int size=infoList.size();
        for (int i = 0; i < size; i++) {
           sb.append(infoList.get(i).toXML());
        }
        sb.append(String.format("</%s>", RegDepartsInfo.ELEMENT_NAME));
		return sb.toString();
	}
	
	public ArrayList<RegDepartInfo> getInfoList() {
		return infoList;
	}

	/**
	 * Replaces the list that addInfo and toXML use. Passing null, or a list with null entries,
	 * makes toXML throw, because it calls size on the list and toXML on each entry.
	 */
	public void setInfoList(ArrayList<RegDepartInfo> infoList) {
		this.infoList = infoList;
	}
	
	/**
	 * A null argument is silently ignored, so the list never gets null entries through this
	 * method.
	 */
	public void addInfo(RegDepartInfo regDepartInfo) {
		if (regDepartInfo != null) {
			infoList.add(regDepartInfo);
		}
	}

}
