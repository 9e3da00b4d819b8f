/*
 * Wraps a list of procedure entries in a procedures element, with an optional isread attribute
 * kept as a string.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;

public class AssemblysInfo extends BaseModel {
	public final static String ELEMENT_NAME = "procedures";
	public final static String ATTRIBUTE_IS_READ = "isread";
	/**
	 * Starts as null; toXML treats a null list and an empty list alike and closes the element with
	 * />.
	 */
	private ArrayList<ProcedureInfo> procedureList;
   
	private String isread;

	public String getIsread() {
		return isread;
	}
       
	public void setIsread(String isread) {
		this.isread = isread;
	}

	public ArrayList<ProcedureInfo> getProcedureList() {
		return procedureList;
	}

	public void setProcedureList(ArrayList<ProcedureInfo> procedureList) {
		this.procedureList = procedureList;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		// Any non-null isread is written, because a string field has no numeric threshold to test.
		if(isread != null)
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_IS_READ, isread);
		if(procedureList != null && procedureList.size() > 0){
			sb.append(">");
			for(ProcedureInfo entry : procedureList)
				sb.append(entry.toXML());
			sb.append(String.format("</%s>", ELEMENT_NAME));
		}
		else
			sb.append("/>");
		return sb.toString();
	}
	
	
}
