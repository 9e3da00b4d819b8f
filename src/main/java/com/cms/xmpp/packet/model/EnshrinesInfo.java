/*
 * Groups EnshrineInfo records under one enshrineinfos element with an optional updatedate
 * attribute. It nests each record's toXML output in list order, or self-closes the tag when the
 * list is empty.
 */
package com.cms.xmpp.packet.model;

import com.cms.xmpp.packet.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class EnshrinesInfo extends BaseModel {
	public static final String ELEMENT_NAME = "enshrineinfos";
	public static final String ATTRIBUTE_UPDATEDATE = "updatedate";

	/**
	 * 更新时间
	 */
	private String updatedate;

	private List<EnshrineInfo> enshrineInfo = new ArrayList<EnshrineInfo>();

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it show up in the next
	 * toXML call. setEnshrineInfo swaps the reference and must not be given null, since toXML
	 * calls size on it.
	 */
	public List<EnshrineInfo> getEnshrineInfo() {
		return enshrineInfo;
	}

	public void setEnshrineInfo(List<EnshrineInfo> enshrineInfo) {
		this.enshrineInfo = enshrineInfo;
	}

	public void addEnshrineInfo(EnshrineInfo enshrineInfo) {
		this.enshrineInfo.add(enshrineInfo);
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("<%s", ELEMENT_NAME));
		if (updatedate != null) {
			GenerateSimpleXmlAttribute(sb, ATTRIBUTE_UPDATEDATE, updatedate);
		}
		if (enshrineInfo.size() > 0) {
			sb.append(">");
			for (EnshrineInfo item : enshrineInfo) {
				sb.append(item.toXML());
			}
			sb.append(String.format("</%s>", ELEMENT_NAME));
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}

}
